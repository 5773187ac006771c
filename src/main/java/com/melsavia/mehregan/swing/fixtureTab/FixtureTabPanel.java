/*
 * Builds the fixture tab: a list of fixture factories on the left and the project's fixture table
 * in the centre, linked by drag and drop. Dropping a factory on the table creates a fixture at a
 * computed patch index. Dragging a contiguous block of table rows shifts those fixtures' patch
 * indexes to a new position. Both controls are enabled only while a project is open, and they are
 * cleared and disabled while a simulation runs. The table model and sorter are rebuilt whenever
 * the state manager reports a new or freshly opened project, and all patch logic reads the sort
 * direction from that sorter's first sort key.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.MehreganConstants;
import com.melsavia.mehregan.model.fixture.ChannelMode;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.fixture.IFixtureFactory;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.simulation.ISimulationListener;
import com.melsavia.mehregan.simulation.SimulationNotifier;
import com.melsavia.mehregan.swing.AcceleratorCache;
import com.melsavia.util.Util;
import com.melsavia.util.app.IStateListener;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.TransferHandler;

public class FixtureTabPanel<T extends IMehreganProject> extends JPanel {

    private final JList<IFixtureFactory> list = new JList<>();
    private final JTable fixtureTable;
    /**
     * Gives access to the current project, which is read again at each use, so the patch logic
     * always reads whichever project is current at that moment.
     */
    private final StateManager<T> mgr;

    public FixtureTabPanel(final StateManager<T> mgr, final AcceleratorCache cache, final SimulationNotifier simulationNotifier) {
        super();
        this.mgr = mgr;
        this.fixtureTable = new FixtureTable<>(mgr, cache);
        this.initComponents();

        list.setModel(new FixtureFactoryListModel());
        list.setCellRenderer(new FixtureFactoryListCellRenderer());
        list.setDragEnabled(true);
        list.setTransferHandler(new Exporter());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final var factoryScrollPane = new JScrollPane(list);
        // In the WEST slot only the 200-pixel width has an effect, because BorderLayout stretches
        // the height to fit.
        factoryScrollPane.setPreferredSize(new Dimension(200, Integer.MAX_VALUE));
        this.add(factoryScrollPane, BorderLayout.WEST);

        fixtureTable.getTableHeader().setReorderingAllowed(false);
        fixtureTable.setFillsViewportHeight(true);
        fixtureTable.setTransferHandler(new Importer());
        // INSERT_ROWS makes the drop location a gap between rows, which canImport and importData
        // treat as the insertion point.
        fixtureTable.setDropMode(DropMode.INSERT_ROWS);
        fixtureTable.setDragEnabled(true);
        // A single interval keeps dragged rows contiguous, which the move logic relies on when it
        // takes the first and last dragged rows as the bounds of one block.
        fixtureTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        final var fixtureScrollPane = new JScrollPane(fixtureTable);
        this.add(fixtureScrollPane, BorderLayout.CENTER);

        // A project that is already open when the panel is built is treated as fresh, so a table
        // model is created at once.
        final boolean projectOpened = this.mgr.getCurrentState() != StateManager.State.INIT;
        this.updateControls(projectOpened, projectOpened);
        this.mgr.addListener(new IStateListener<T>() {

            @Override
            public void stateModified(final StateManager<T> mgr, final StateManager.State oldState, final T oldProject) {
                final var currentState = mgr.getCurrentState();
                final boolean projectOpened = currentState != StateManager.State.INIT;
                // Only NEW and OPENED_FRESH replace the model and sorter; other open states just
                // re-enable the controls.
                final boolean isProjectFresh = currentState == StateManager.State.NEW || currentState == StateManager.State.OPENED_FRESH;
                FixtureTabPanel.this.updateControls(projectOpened, isProjectFresh);
            }

        });

        simulationNotifier.addListener(new ISimulationListener() {
            @Override
            public void simulationStarted() {
                // Selections are cleared before disabling, so that no stale selection remains
                // during the simulation.
                FixtureTabPanel.this.list.clearSelection();
                FixtureTabPanel.this.list.setEnabled(false);
                FixtureTabPanel.this.fixtureTable.clearSelection();
                FixtureTabPanel.this.fixtureTable.setEnabled(false);
            }

            @Override
            public void simulationStopped() {
                FixtureTabPanel.this.list.setEnabled(true);
                FixtureTabPanel.this.fixtureTable.setEnabled(true);
            }
        });
    }

    /**
     * Enables or disables the controls. If a new project is opened
     * (isProjectFresh), the table model and row sorter are replaced.
     */
    private void updateControls(final boolean projectOpened, final boolean isProjectFresh) {
        this.list.setEnabled(projectOpened);
        this.fixtureTable.setEnabled(projectOpened);
        if (isProjectFresh) {
            assert projectOpened : "Illegal state";
            // The model is bound to the current project, and a new sorter starts sorted ascending
            // on the first column, which isSortedAscending depends on.
            final var tableModel = new FixtureTableModel(this.mgr.getCurrentProject());
            var sorter = new FixtureRowSorter(tableModel);
            this.fixtureTable.setModel(tableModel);
            this.fixtureTable.setRowSorter(sorter);
        }
    }

    private void initComponents() {
        this.setLayout(new BorderLayout(5, 5));
    }

    /**
     * Returns the index one past the fixture's last channel; a fixture at 10 with 4 channels gives
     * 14.
     */
    private static int getNextPatchIndex(final IFixture fixture) {
        return fixture.getPatchIndex() + fixture.getChannelCount();
    }

    private boolean isSortedAscending() {
        // Reads the first sort key, which exists because FixtureRowSorter toggles column 0 when it
        // is constructed.
        final SortOrder sortOrder = this.fixtureTable.getRowSorter().getSortKeys().get(0).getSortOrder();
        assert sortOrder != SortOrder.UNSORTED : "Fixtures are expected to be sorted";
        return sortOrder == SortOrder.ASCENDING;
    }

    private IFixture getLastFixture() {
        final int rowCount = this.fixtureTable.getRowCount();
        if (rowCount == 0) {
            return null;
        }
        // Takes the fixture at the far end of the sort order: the last view row when ascending,
        // the first when descending.
        final int viewRowIndex = this.isSortedAscending() ? rowCount - 1 : 0;
        final int modelRowIndex = this.fixtureTable.convertRowIndexToModel(viewRowIndex);
        // The converted model row is used as an index into the project's fixture list, so the
        // table model's rows must follow that list's order.
        return this.mgr.getCurrentProject().getFixtures().get(modelRowIndex);
    }

    /**
     * Returns the first free (End) patch index to be used by a fixture.
     */
    private int getEndPatchIndex() {
        final IFixture lastFixture = this.getLastFixture();
        // An empty table gives 0, so the first fixture is patched at the start.
        return lastFixture != null ? FixtureTabPanel.getNextPatchIndex(lastFixture) : 0;
    }

    /**
     * Returns null to skip a candidate whose patch index is 125 or more. Otherwise it returns the
     * index just after the candidate if the needed range there is free, and -1 if it is not.
     * Because callers stop at any non-null result, the first candidate below 125 decides the
     * outcome. For example, a fixture at 100 with 3 channels offers 103 when 103 up to 103 plus
     * the needed count is free.
     */
    private Integer getPreBackLightIndex(final int viewRowIndex, final int neededFixtureChannelCount) {
        final int modelRowIndex = this.fixtureTable.convertRowIndexToModel(viewRowIndex);
        final List<IFixture> fixtures = this.mgr.getCurrentProject().getFixtures();
        final IFixture preBackLightCandidate = fixtures.get(modelRowIndex);
        if (preBackLightCandidate.getPatchIndex() < MehreganConstants.BACKLIGHT_START_PATCH_INDEX) {
            final int nextPatchIndex = FixtureTabPanel.getNextPatchIndex(preBackLightCandidate);
            return PatchEditor.isPatchFree(nextPatchIndex, nextPatchIndex + neededFixtureChannelCount, fixtures)
                    ? nextPatchIndex
                    : -1;
        }
        return null;    // Continue with the next candidate.
    }

    /**
     * Returns the first free (PreBacklight) patch index to be used by a
     * fixture.
     *
     * @see #getEndPatchIndex()
     */
    private int getPreBacklightPatchIndex(final int neededFixtureChannelCount) {
        // This loop is to find the next patch index if End patch index is occupied.
        if (this.isSortedAscending()) {
            // Both branches visit rows from the far end of the sort order back toward its start,
            // matching the choice made in getLastFixture.
            for (int viewRowIndex = this.fixtureTable.getRowCount() - 1; viewRowIndex >= 0; --viewRowIndex) {
                final Integer preBackLightIndex = this.getPreBackLightIndex(viewRowIndex, neededFixtureChannelCount);
                if (preBackLightIndex != null) {
                    return preBackLightIndex;
                }
            }
        } else {
            for (int viewRowIndex = 0; viewRowIndex < this.fixtureTable.getRowCount(); ++viewRowIndex) {
                final Integer preBackLightIndex = this.getPreBackLightIndex(viewRowIndex, neededFixtureChannelCount);
                if (preBackLightIndex != null) {
                    return preBackLightIndex;
                }
            }
        }
        // Reached only when the table is empty or every candidate sits at 125 or above.
        return -1;
    }

    private int getImportPatchIndex(final int neededFixtureChannelCount) {
        final int endPatchIndex = this.getEndPatchIndex();
        // End placement is used when it fits within 128. For example, end 124 with 4 channels
        // gives 128, so 124 is used; with 5 channels the sum is 129 and the backward search runs.
        return endPatchIndex + neededFixtureChannelCount <= MehreganConstants.CHANNEL_COUNT ? endPatchIndex : this.getPreBacklightPatchIndex(neededFixtureChannelCount);
    }

    private class Exporter extends TransferHandler {

        @Override
        public int getSourceActions(final JComponent c) {
            return MOVE;
        }

        @Override
        protected Transferable createTransferable(final JComponent c) {
            // The selected factory is itself a Transferable and is handed over as the drag
            // payload.
            return FixtureTabPanel.this.list.getSelectedValue();
        }

    }

    private class Importer extends TransferHandler {

        @Override
        public boolean canImport(final TransferSupport support) {
            // Only drops are considered; a paste onto the table is always refused.
            if (support.isDrop()) {
                if (support.isDataFlavorSupported(IFixtureFactory.DATA_FLAVOR)) {
                    try {
                        final var factory = IFixtureFactory.class.cast(support.getTransferable().getTransferData(IFixtureFactory.DATA_FLAVOR));
                        // A factory drop ignores the drop row and is accepted whenever some patch
                        // index can be found for the factory's channel count.
                        final int importPatchIndex = FixtureTabPanel.this.getImportPatchIndex(factory.getFixtureChannelCount());
                        return importPatchIndex != -1;
                    } catch (UnsupportedFlavorException | IOException ex) {
                        Util.log(FixtureTabPanel.class, ex);
                        return false;
                    }
                } else if (support.isDataFlavorSupported(FixtureTransferable.DATA_FLAVOR)) {
                    final List<IFixture> allFixtures = FixtureTabPanel.this.mgr.getCurrentProject().getFixtures();
                    final boolean ascending = isSortedAscending();
                    final int dropViewRow = JTable.DropLocation.class.cast(support.getDropLocation()).getRow();
                    final List<Integer> draggedViewRows = SwingUtil.getSelectedRows(fixtureTable, true, ascending);
                    final int firstDraggedViewRow = draggedViewRows.get(0);
                    final int lastDraggedViewRow = draggedViewRows.get(draggedViewRows.size() - 1);
                    // A drop inside the dragged block or just after it would leave the block where
                    // it is. For example, dragged rows 3 to 5 reject drop rows 3 through 6.
                    if (dropViewRow >= firstDraggedViewRow && lastDraggedViewRow + 1 >= dropViewRow) {
                        // The drop destination is inside the dragged region.
                        return false;
                    }
                    final IFixture firstDraggedFixture = allFixtures.get(fixtureTable.convertRowIndexToModel(firstDraggedViewRow));
                    final IFixture lastDraggedFixture = allFixtures.get(fixtureTable.convertRowIndexToModel(lastDraggedViewRow));

                    final int curStartPatchIndex = firstDraggedFixture.getPatchIndex();
                    // The current block spans from the first dragged fixture's patch to one past
                    // the last dragged fixture's channels.
                    final int curStopPatchIndex = getNextPatchIndex(lastDraggedFixture);

                    // When ascending, the block starts right after the fixture above the gap, or
                    // at 0 at the top. When descending, it starts right after the fixture at the
                    // drop row, or at 0 at the bottom. For example, an ascending drop at row 2
                    // whose row 1 fixture sits at 20 with 4 channels starts at 24.
                    final int dropStartPatchIndex = ascending
                            ? (dropViewRow > 0 ? getNextPatchIndex(allFixtures.get(fixtureTable.convertRowIndexToModel(dropViewRow - 1))) : 0)
                            : (dropViewRow < fixtureTable.getRowCount() ? getNextPatchIndex(allFixtures.get(fixtureTable.convertRowIndexToModel(dropViewRow))) : 0);
                    final int delta = dropStartPatchIndex - curStartPatchIndex;
                    // The whole block shifts by one delta. For example, a block spanning 40 to 48
                    // that moves to start 24 gets a delta of -16 and stops at 32.
                    final int dropStopPatchIndex = curStopPatchIndex + delta;
                    try {
                        @SuppressWarnings("unchecked") final var draggedFixtures = (List<IFixture>) support.getTransferable().getTransferData(FixtureTransferable.DATA_FLAVOR);
                        // Exclude dragged fixtures from allFixtures and test the patches.
                        List<IFixture> patchedFixtures = new ArrayList<>(allFixtures);
                        // The dragged fixtures are removed first, so the block is not counted as
                        // clashing with its own old position.
                        patchedFixtures.removeAll(draggedFixtures);
                        return PatchEditor.isPatchFree(dropStartPatchIndex, dropStopPatchIndex, patchedFixtures);
                    } catch (UnsupportedFlavorException | IOException ex) {
                        Util.log(FixtureTabPanel.class, ex);
                        return false;
                    }
                }   // Dragged data is of supported data flavor.
            }   // It is a drop action.
            return false;
        }

        @Override
        protected Transferable createTransferable(final JComponent c) {
            final List<IFixture> allFixtures = FixtureTabPanel.this.mgr.getCurrentProject().getFixtures();
            final List<IFixture> draggedFixtures = new ArrayList<>();
            // Each returned index is used directly to index the project's fixture list.
            for (int rowIndex : SwingUtil.getSelectedRows(fixtureTable, false, true)) {
                draggedFixtures.add(allFixtures.get(rowIndex));
            }
            return new FixtureTransferable(draggedFixtures);
        }

        @Override
        public int getSourceActions(final JComponent c) {
            return MOVE;
        }

        @Override
        public boolean importData(final TransferSupport support) {
            if (support.isDataFlavorSupported(IFixtureFactory.DATA_FLAVOR)) {
                try {
                    final var factory = IFixtureFactory.class.cast(support.getTransferable().getTransferData(IFixtureFactory.DATA_FLAVOR));
                    // The patch index is worked out again at drop time in the same way as in
                    // canImport, and every new fixture starts in MASTER_AND_BLACKOUT_ENABLED mode.
                    final IFixture fixture = factory.create(FixtureTabPanel.this.getImportPatchIndex(factory.getFixtureChannelCount()), ChannelMode.MASTER_AND_BLACKOUT_ENABLED);
                    final int modelRowIndex = FixtureTabPanel.this.mgr.getCurrentProject().addFixture(fixture);
                    // addFixture returns a model row, which is converted to a view row so the new
                    // fixture can be selected under the current sort.
                    final int viewRowIndex = fixtureTable.convertRowIndexToView(modelRowIndex);
                    fixtureTable.getSelectionModel().setSelectionInterval(viewRowIndex, viewRowIndex);
                } catch (UnsupportedFlavorException | IOException ex) {
                    Util.log(FixtureTabPanel.class, ex);
                }
            } else if (support.isDataFlavorSupported(FixtureTransferable.DATA_FLAVOR)) {
                final List<IFixture> allFixtures = FixtureTabPanel.this.mgr.getCurrentProject().getFixtures();
                final boolean ascending = isSortedAscending();
                final int dropViewRow = JTable.DropLocation.class.cast(support.getDropLocation()).getRow();
                final List<Integer> draggedViewRows = SwingUtil.getSelectedRows(fixtureTable, true, ascending);
                final int firstDraggedViewRow = draggedViewRows.get(0);
                final IFixture firstDraggedFixture = allFixtures.get(fixtureTable.convertRowIndexToModel(firstDraggedViewRow));
                final int curStartPatchIndex = firstDraggedFixture.getPatchIndex();
                final int dropStartPatchIndex = ascending
                        ? (dropViewRow > 0 ? getNextPatchIndex(allFixtures.get(fixtureTable.convertRowIndexToModel(dropViewRow - 1))) : 0)
                        : (dropViewRow < fixtureTable.getRowCount() ? getNextPatchIndex(allFixtures.get(fixtureTable.convertRowIndexToModel(dropViewRow))) : 0);
                final int delta = dropStartPatchIndex - curStartPatchIndex;

                try {
                    @SuppressWarnings("unchecked") final var draggedFixtures = (List<IFixture>) support.getTransferable().getTransferData(FixtureTransferable.DATA_FLAVOR);
                    for (IFixture draggedFixture : draggedFixtures) {
                        // The move is done by shifting each dragged fixture's patch index by the
                        // same delta, which keeps their spacing. Nothing is removed from or
                        // inserted into the fixture list.
                        draggedFixture.setPatchIndex(draggedFixture.getPatchIndex() + delta);
                    }
                    int index0 = dropViewRow;
                    int index1 = dropViewRow + draggedFixtures.size() - 1;
                    // A drop below the block frees the block's old rows above the gap, so the
                    // selection moves up by the block size. For example, rows 1 to 2 dropped at
                    // row 5 select rows 3 to 4.
                    if (dropViewRow > firstDraggedViewRow) {
                        index0 -= draggedFixtures.size();
                        index1 -= draggedFixtures.size();
                    }
                    FixtureTabPanel.this.fixtureTable.setRowSelectionInterval(index0, index1);
                } catch (UnsupportedFlavorException | IOException ex) {
                    Util.log(FixtureTabPanel.class, ex);
                }
            }
            return false;
        }
    }

}
