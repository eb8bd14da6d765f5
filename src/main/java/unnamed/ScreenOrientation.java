package unnamed;

public enum ScreenOrientation {
    LANDSCAPE
}
