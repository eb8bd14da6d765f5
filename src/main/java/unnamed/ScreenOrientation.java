package unnamed;

public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
