/*
 * Shared application constants. Icons are loaded from classpath resources when the interface is
 * first initialized. The name and extension serve file choosers, titles and dialogs, and the
 * namespace, schema and element-name values configure project persistence. The remaining constant
 * is the list of fixture factories.
 */
package com.melsavia.mehregan;

import com.melsavia.mehregan.model.fixture.IFixtureFactory;
import com.melsavia.mehregan.model.fixture.dimmer.DimmerFixtureFactory;
import com.melsavia.mehregan.model.fixture.relay.RelayFixtureFactory;
import com.melsavia.mehregan.model.fixture.rgb.RgbFixtureFactory;
import com.melsavia.mehregan.model.fixture.rgbw.RgbwFixtureFactory;
import com.melsavia.util.Util;

import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

public interface Constants {

    /**
     * Each icon is loaded once, during static initialization of this interface, so the first
     * access to any constant here triggers every image load.
     */
    public static final ImageIcon APP_ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/mehregan16.png");

    public static final ImageIcon APP_ICON_32 = Util.loadImageIcon("/com/melsavia/mehregan/img/mehregan32.png");

    public static final ImageIcon APP_ICON_48 = Util.loadImageIcon("/com/melsavia/mehregan/img/mehregan48.png");

    public static final ImageIcon APP_ICON_64 = Util.loadImageIcon("/com/melsavia/mehregan/img/mehregan64.png");

    public static final ImageIcon APP_ICON_128 = Util.loadImageIcon("/com/melsavia/mehregan/img/mehregan128.png");

    public static final String APP_NAME = "Mehregan Editor";

    public static final String APP_VERSION = "1.5";

    public static final String APP_EXTENSION = "mehregan";

    public static final String SCHEMA_INSTANCE_NS_URI = "http://www.w3.org/2001/XMLSchema-instance";

    public static final String PROJECT_NS_URI = "http://xml.melsavia.com/schema/mehregan-project";

    public static final String PROJECT_NS_PREFIX = "ns1";

    public static final String PROJECT_SCHEMA = "/com/melsavia/mehregan/xml/mehregan-project.xsd";

    public static final String PROJECT_ELEMENT_NAME = "project";

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on this shared list throws
     * UnsupportedOperationException.
     */
    public static final List<IFixtureFactory> FIXTURE_FACTORIES = Arrays.asList(new DimmerFixtureFactory(), new RelayFixtureFactory(), new RgbFixtureFactory(), new RgbwFixtureFactory());
}
