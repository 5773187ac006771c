/*
 * List model that reads its size and elements straight from the shared Constants.FIXTURE_FACTORIES
 * list on every call and keeps no copy.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.model.fixture.IFixtureFactory;

import javax.swing.AbstractListModel;

public class FixtureFactoryListModel extends AbstractListModel<IFixtureFactory> {

    @Override
    public int getSize() {
	return com.melsavia.mehregan.Constants.FIXTURE_FACTORIES.size();
    }

    @Override
    public IFixtureFactory getElementAt(final int index) {
	return com.melsavia.mehregan.Constants.FIXTURE_FACTORIES.get(index);
    }
}
