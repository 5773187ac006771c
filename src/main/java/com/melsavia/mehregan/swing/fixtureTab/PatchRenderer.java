/*
 * Renders a fixture's patch as its one-based channel range, e.g. patch index 9 with three channels
 * as "10 → 12".
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.model.fixture.IFixture;

import javax.swing.table.DefaultTableCellRenderer;

public class PatchRenderer extends DefaultTableCellRenderer {
	private IFixture fixture;
	
	public void setFixture(IFixture fixture) {
		this.fixture = fixture;
	}
	
	@Override
	protected void setValue(Object value) {
		// Ignores the cell value and uses the fixture that FixtureTable sets before each render.
		setText(getPatchString(fixture));
	}
	
	public static String getPatchString(IFixture fixture) {
		return getPatchString(fixture.getPatchIndex(), fixture.getChannelCount());
	}
	
	public static String getPatchString(int patchIndex, int channelCount) {
		return getPatchRangeString(patchIndex, patchIndex + channelCount);
	}
	
	public static String getPatchRangeString(int startIndex, int stopIndex) {
		int channelCount = stopIndex - startIndex;
		// A single channel, or none, shows only the start: patch index 9 with one channel gives
		// "10".
		return channelCount > 1 ? (startIndex + 1) + " \u2192 " + stopIndex : Integer.toString(startIndex + 1);
	}
}
