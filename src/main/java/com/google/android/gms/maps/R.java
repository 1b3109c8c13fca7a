package com.google.android.gms.maps;

public final class R {

  private R() {}

  public static final class attr {

    private attr() {}

    public static final int ambientEnabled = 2130968629;

    public static final int backgroundColor = 2130968655;

    public static final int cameraBearing = 2130968743;

    public static final int cameraMaxZoomPreference = 2130968744;

    public static final int cameraMinZoomPreference = 2130968745;

    public static final int cameraTargetLat = 2130968746;

    public static final int cameraTargetLng = 2130968747;

    public static final int cameraTilt = 2130968748;

    public static final int cameraZoom = 2130968749;

    public static final int latLngBoundsNorthEastLatitude = 2130969250;

    public static final int latLngBoundsNorthEastLongitude = 2130969251;

    public static final int latLngBoundsSouthWestLatitude = 2130969252;

    public static final int latLngBoundsSouthWestLongitude = 2130969253;

    public static final int liteMode = 2130969352;

    public static final int mapColorScheme = 2130969357;

    public static final int mapId = 2130969358;

    public static final int mapType = 2130969359;

    public static final int uiCompass = 2130969923;

    public static final int uiMapToolbar = 2130969924;

    public static final int uiRotateGestures = 2130969925;

    public static final int uiScrollGestures = 2130969926;

    public static final int uiScrollGesturesDuringRotateOrZoom = 2130969927;

    public static final int uiTiltGestures = 2130969928;

    public static final int uiZoomControls = 2130969929;

    public static final int uiZoomGestures = 2130969930;

    public static final int useViewLifecycle = 2130969937;

    public static final int zOrderOnTop = 2130969975;
  }

  public static final class id {

    private id() {}

    public static final int dark = 2131296760;

    public static final int follow_system = 2131296944;

    public static final int hybrid = 2131297017;

    public static final int light = 2131297401;

    public static final int none = 2131297571;

    public static final int normal = 2131297572;

    public static final int satellite = 2131297908;

    public static final int terrain = 2131298181;
  }

  public static final class styleable {

    private styleable() {}

    public static final int[] MapAttrs = {
      2130968629, 2130968655, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747,
      2130968748, 2130968749, 2130969250, 2130969251, 2130969252, 2130969253, 2130969352,
      2130969357, 2130969358, 2130969359, 2130969923, 2130969924, 2130969925, 2130969926,
      2130969927, 2130969928, 2130969929, 2130969930, 2130969937, 2130969975
    };

    public static final int MapAttrs_ambientEnabled = 0;

    public static final int MapAttrs_backgroundColor = 1;

    public static final int MapAttrs_cameraBearing = 2;

    public static final int MapAttrs_cameraMaxZoomPreference = 3;

    public static final int MapAttrs_cameraMinZoomPreference = 4;

    public static final int MapAttrs_cameraTargetLat = 5;

    public static final int MapAttrs_cameraTargetLng = 6;

    public static final int MapAttrs_cameraTilt = 7;

    public static final int MapAttrs_cameraZoom = 8;

    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;

    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;

    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;

    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;

    public static final int MapAttrs_liteMode = 13;

    public static final int MapAttrs_mapColorScheme = 14;

    public static final int MapAttrs_mapId = 15;

    public static final int MapAttrs_mapType = 16;

    public static final int MapAttrs_uiCompass = 17;

    public static final int MapAttrs_uiMapToolbar = 18;

    public static final int MapAttrs_uiRotateGestures = 19;

    public static final int MapAttrs_uiScrollGestures = 20;

    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;

    public static final int MapAttrs_uiTiltGestures = 22;

    public static final int MapAttrs_uiZoomControls = 23;

    public static final int MapAttrs_uiZoomGestures = 24;

    public static final int MapAttrs_useViewLifecycle = 25;

    public static final int MapAttrs_zOrderOnTop = 26;
  }
}
