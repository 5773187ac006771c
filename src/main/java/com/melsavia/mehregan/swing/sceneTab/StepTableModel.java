/*
 * Shows a scene's steps as a table of fade and hold times in milliseconds, both reported as Long,
 * with every cell editable. install creates the model and registers a listener on the scene, and
 * uninstall removes it, so the two calls should be paired. The listener turns each step addition
 * or removal into a single-row insert or delete event for the table.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.ISceneListener;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.mehregan.model.scene.SceneAdapter;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class StepTableModel extends AbstractTableModel {

	private static final List<String> COLUMN_NAMES = 
			Arrays.asList( new String[] { "Fade Time", "Hold Time" } );
	
	private final ISceneListener viewUpdater = new ViewUpdater();
	
	private final IScene scene;
	/**
	 * Package-visible, unlike the other fields, so classes in this package can reach the step list
	 * directly.
	 */
	final List<IStep> steps;
	
	private StepTableModel(IScene scene) {
		this.scene = scene;
		this.steps = scene.getSteps();
		
		this.scene.addListener( viewUpdater );
	}
	
	public static StepTableModel install(IScene scene) {
		return new StepTableModel(scene);
	}
	
	public void uninstall() {
		scene.removeListener( viewUpdater );
	}	

	@Override
	public int getRowCount() {
		return steps.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.size();
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES.get(columnIndex);
	}
	
	@Override
    public Class<?> getColumnClass(int columnIndex) {
        return Long.class;
    }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		IStep step = steps.get(rowIndex);
		
		switch (columnIndex) {
			// Column 0 is the fade time and column 1 the hold time, matching COLUMN_NAMES.
			case 0 : return step.getFadeTimeMillis();
	        case 1 : return step.getHoldTimeMillis();
	        default : throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	    return true;
	}
	
	@Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
		IStep step = scene.getSteps().get(rowIndex);
		
		switch (columnIndex) {
			case 0 :
				// The edited value must be a Long; any other type fails the cast with
				// ClassCastException.
				step.setFadeTimeMillis( Long.class.cast(value) );
				break;
			case 1 : 
				step.setHoldTimeMillis( Long.class.cast(value) );
				break;
	        default :
	        	throw new UnsupportedOperationException();
		}
	}
	
	private class ViewUpdater extends SceneAdapter {

		@Override
		public void stepAdded(IScene scene, int index, IStep step) {
			fireTableRowsInserted(index, index);
		}
	
		@Override
		public void stepRemoved(IScene scene, int index, IStep step) {
			fireTableRowsDeleted(index, index);
		}
	}


}
