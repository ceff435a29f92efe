/*
 * Holds the one shared SmartBackgroundController, created when this class is first loaded.
 */
package app.battery3;

/**
 * 싱글톤 컨트롤러 홀더.
 */
public abstract class ControllerHolder {
    public static final SmartBackgroundController instance = new SmartBackgroundController();
}
