/*
 * Defines a project as two ordered lists, fixtures and scenes, with index-based add and remove,
 * listener registration and a binary export.
 */
package com.melsavia.mehregan.model.project;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.util.app.IProject;

import java.io.IOException;
import java.util.List;

public interface IMehreganProject extends IProject {

    List<IFixture> getFixtures();

    /**
     * @param fixture new fixture
     * @return index where the fixture is added
     */
    int addFixture(IFixture fixture);

    /**
     * @param index index of the fixture to remove
     * @return the fixture that is being removed
     */
    IFixture removeFixture(int index);

    /**
     * Scenes, unlike fixtures, are inserted at an index the caller chooses.
     */
    List<IScene> getScenes();

    /**
     * @param index index of the scene to add
     * @param scene new scene to add
     */
    void addScene(int index, IScene scene);

    /**
     * @param index index of the scene to remove
     * @return the scene that was removed from this list
     */
    IScene removeScene(int index);

    /**
     * The listener type declares callbacks for fixture, scene, step and color changes.
     */
    void addListener(IMehreganProjectListener listener);

    void removeListener(IMehreganProjectListener listener);

    /**
     * Produces the project's binary form, and IO failures surface as IOException.
     */
    byte[] mehreganBinUnparse() throws IOException;
}
