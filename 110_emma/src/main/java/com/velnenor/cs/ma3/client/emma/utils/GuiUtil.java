package com.velnenor.cs.ma3.client.emma.utils;

import com.velnenor.cs.ma3.client.emma.events.EmmaEventBroker;
import com.velnenor.cs.ma3.client.emma.ui.Activator;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * <pre>
 * GuiUtil small class with some common gui static methods.
 * </pre>
 *
 */
public class GuiUtil {

    /**
     * These are static and shared by every caller; they stay null until initialize() runs.
     */
    private static Shell workbenchShell;
    private static EmmaEventBroker eventBroker;
    private static GuiUtil instance = null;
    private boolean initialized = false;

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized GuiUtil getInstance() {
        if (instance == null) {
            instance = new GuiUtil();
        }
        return instance;
    }


    /**
     * Only the first call takes effect; later calls keep the first shell and broker and ignore
     * their arguments.
     */
    public void initialize(final Shell shell, final IEventBroker broker) {
        if (!initialized) {
            initialized = true;
            workbenchShell = shell;
            eventBroker = new EmmaEventBroker(broker);
        } 
    }

    public static Shell getWorkbenchShell() {
        return workbenchShell;
    }

    public EmmaEventBroker getEventBroker() {
        return eventBroker;
    }

    /**
     * Position the dialog in the middle of the parent shell or main screen (if parent is null).
     * Dialog must be packed before running this method to set size correct.
     */
    public static void placeDialogInCenter(Shell parent, Shell shell) {
        Rectangle parentSize;
        if (parent != null) {
            parentSize = parent.getBounds();
        } else {
            parentSize = Display.getDefault().getPrimaryMonitor().getBounds();
        }
        placeDialogInCenter(parentSize, shell);
    }

    public static void placeDialogInCenter(Rectangle parentBounds, Shell shell){
        Rectangle mySize = shell.getBounds();

        int locationX = (parentBounds.width - mySize.width) / 2 + parentBounds.x;
        int locationY = (parentBounds.height - mySize.height) / 2 + parentBounds.y;

        shell.setLocation(new Point(locationX, locationY));
    }
    
    
    public static Display getWorkbenchDisplay() {
        return getWorkbenchShell().getDisplay();
    }

    public Point getDpiAdjustedSize(int width, int height) {
        return new Point(getDpiAdjustedWidth(getWorkbenchDisplay(), width), getDpiAdjustedHeight(getWorkbenchDisplay(), height));
    }

    /**
     * Scales by DPI/100, so at 96 DPI a width of 500 becomes 500*96/100 = 480. Multiplying before
     * dividing keeps the precision that integer division would otherwise drop.
     */
    public static int getDpiAdjustedWidth(Display display, int width) {
        return width * display.getDPI().x / 100;
    }

    public static int getDpiAdjustedHeight(Display display, int height) {
        return height * display.getDPI().y / 100;
    }

    public Point getDpiAdjustedSize(Point size) {
        return new Point(getDpiAdjustedWidth(getWorkbenchDisplay(), size.x), getDpiAdjustedHeight(getWorkbenchDisplay(), size.y));
    }

    public int getDpiAdjustedHeight(int height) {
        return getDpiAdjustedHeight(getWorkbenchDisplay(), height);
    }

    public int getDpiAdjustedWidth(int width) {
        return getDpiAdjustedWidth(getWorkbenchDisplay(), width);
    }
    
    /**
     * Checks if the GUI is dark (true) or not (false)
     * @return true or false depending on what the stored preference key states
     */
    public static boolean isDarkMode() {
        IPreferenceStore vStore = Activator.getInstance().getPreferenceStore();
        
        // Dark when it is enabled and no restart is pending, or when it is disabled but
        // "set.default.theme" is set. Either way the answer reflects the theme actually in use
        // until restart.
        if(vStore.getBoolean("dark.mode") && !vStore.getBoolean("dark.mode.awaiting.restart")
                || !vStore.getBoolean("dark.mode") && vStore.getBoolean("set.default.theme")) {
            return true;
        }
        
        return false;
    }
    
    /**
     * The RGB color for dark mode backgrounds
     * @return the RGB color that is used for dark mode
     */
    public static RGB getDarkBackground() {
        return new RGB(68, 68, 68);
    }
    
    /**
     * The RGB color for dark mode backgrounds that is one shade darker than getDarkBackground().
     * @return the RGB color that is one shade darker than getDarkBackground().
     */
    public static RGB getDarkerBackground() {
        return new RGB(16, 16, 16);
    }
    
    /**
     * The RGB color for dark mode foregrounds
     * @return the RGB color that is used for dark mode
     */
    public static RGB getDarkForeground() {
        return new RGB(211, 211, 211);
    }
    
    /**
     * The RGB color for "red" in dark mode backgrounds
     * @return the RGB color that is used for "red" in dark mode
     */
    public static RGB getDarkModeRed() {
        return new RGB(255, 102,102);
    }
    
    /**
     * The RGB color for "green" in dark mode backgrounds
     * @return the RGB color that is used for "green" in dark mode
     */
    public static RGB getDarkModeGreen() {
        return new RGB(102, 255, 102);
    }
    
    /**
     * The RGB color for link highlighting in dark mode
     * @return the RGB color that is used for links in dark mode
     */
    public static RGB getDarkModeLinkColor() {
        return new RGB(88,166, 255);
    }
    
    /**
     * The RGB color for backgrounds in light mode, i.e. white
     * @return white
     */
    public static RGB getLightBackground() {
        return new RGB(255, 255, 255);
    }
}
