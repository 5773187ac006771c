/*
 * Presents a project's scenes as a two-column Swing table, with the scene name as a String and the
 * loop flag as a Boolean. Each cell is read from and written straight to the scene object. The
 * install factory builds the model and registers an inner listener on the project, and uninstall
 * removes it, so each install should be paired with one uninstall. The listener turns a scene
 * added or removed at an index into a single-row insert or delete event, so the table refreshes
 * without the model being rebuilt.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.project.IMehreganProjectListener;
import com.melsavia.mehregan.model.project.MehreganProjectAdapter;
import com.melsavia.mehregan.model.scene.IScene;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class SceneTableModel extends AbstractTableModel {

	/**
	 * Column order here must match the case numbers in getColumnClass, getValueAt and setValueAt.
	 */
	private static final List<String> COLUMN_NAMES = 
			Arrays.asList( new String[] { "Name", "Loop" } );
	
	private final IMehreganProjectListener viewUpdater = new ViewUpdater();
	
	private final IMehreganProject project;
	/**
	 * Taken once from getScenes at construction; the row count and every cell value are read from
	 * this list.
	 */
	private final List<IScene> scenes;
	
	private SceneTableModel(IMehreganProject project) {
		this.project = project;
		this.scenes = project.getScenes();
		
		project.addListener( viewUpdater );
	}
	
	public static SceneTableModel install(IMehreganProject project) {
		return new SceneTableModel(project);
	}
	
	public void uninstall() {
		project.removeListener( viewUpdater );
	}	

	@Override
	public int getRowCount() {
		return scenes.size();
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
        switch (columnIndex) {
            case  0  : return String .class;
            case  1  : return Boolean.class;
            default  : throw new UnsupportedOperationException();
        }
    }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		IScene scene = scenes.get(rowIndex);
		
		switch (columnIndex) {
			case 0 : return scene.getName();
	        case 1 : return scene.isLoop();
	        default : throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	    return true;
	}
	
	@Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		IScene scene = scenes.get(rowIndex);
		
		switch (columnIndex) {
			case 0 :
				// The cast throws ClassCastException if the editor supplies anything but a String
				// or null; column 1 likewise needs a Boolean.
				scene.setName( String.class.cast(aValue) );
				break;
			case 1 :
				scene.setLoop( Boolean.class.cast(aValue) );
				break;
	        default :
	        	throw new UnsupportedOperationException();
		}
	}
	
	private class ViewUpdater extends MehreganProjectAdapter {

		@Override
		public void sceneAdded(IMehreganProject project, int index, IScene scene) {
			fireTableRowsInserted(index, index);
		}
	
		@Override
		public void sceneRemoved(IMehreganProject project, int index, IScene scene) {
			fireTableRowsDeleted(index, index);
		}
	}

}
