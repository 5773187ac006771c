/*
 * Narrows the generic project factory contract to IMehreganProject without adding methods.
 */
package com.melsavia.mehregan.model.project;

import com.melsavia.util.app.IProjectFactory;

public interface IMehreganProjectFactory extends IProjectFactory<IMehreganProject> {

}
