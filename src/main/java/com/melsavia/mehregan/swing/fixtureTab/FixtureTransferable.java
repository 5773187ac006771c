/*
 * Carries a list of fixtures through Swing data transfer under a single custom DataFlavor created
 * for this class.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.util.Util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FixtureTransferable implements Transferable {
	public static final DataFlavor DATA_FLAVOR = Util.createDataFlavor(FixtureTransferable.class);
	private static final DataFlavor[] DATA_FLAVORS = { DATA_FLAVOR };
	
	private final List<IFixture> fixtures;
	
	public FixtureTransferable(List<IFixture> fixtures) {
		this.fixtures = fixtures;
	}
	
	public FixtureTransferable(IFixture... fixtures) {
		// Arrays.asList gives a fixed-size list backed by the given array.
		this.fixtures = Arrays.asList(fixtures);
	}
	
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return DATA_FLAVORS;
	}
	
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Only the MIME type of the requested flavor is compared.
		return DATA_FLAVOR.isMimeTypeEqual(flavor);
	}
	
	@Override
	public List<IFixture> getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Returns the same list for any flavor argument, since the flavor is not checked here.
		return fixtures;
	}
}
