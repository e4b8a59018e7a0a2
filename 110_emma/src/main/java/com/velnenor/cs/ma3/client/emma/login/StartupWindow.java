/*
 * Builds an undecorated startup shell that switches, through a StackLayout, between a progress
 * panel and a login panel. The constructor sets the title and window icons from the running
 * product, picks a background image by client type and dark mode, sizes the shell to that image
 * and centres it on the primary monitor, then shows the progress panel. createLoginUI must run
 * before showLoginScreen and before the username, password, error and enablement methods, since
 * they all use the login composite. Both show methods swap the top control on the display thread
 * through syncExec.
 */
package com.velnenor.cs.ma3.client.emma.login;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.utils.GuiUtil;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Responsible for keeping login GUI components.
 * 
 */
public class StartupWindow
{

  private final Shell                  aShell;

  private StackLayout                  aStackLayout;

  private LoginUIComposite             aLoginUIComposite;

  private StartupProgressComposite aProgressComposite;

  public StartupWindow(Display pDisplay)
  {
    // NO_TRIM leaves out the title bar and border, so the background image is the whole window.
    aShell = new Shell(pDisplay, SWT.NO_TRIM);
    configureShell();
    createUIParts();
    aShell.layout(true);
  }

  /**
   * Open on the display.
   */
  public void open()
  {
    aShell.open();
  }

  /**
   * Configures the startup shell.
   */
  private void configureShell()
  {
    aStackLayout = new StackLayout();
    aShell.setLayout(aStackLayout);
    IProduct vProduct = Platform.getProduct();

    aShell.setText(vProduct.getName());

    final String vBundleId = vProduct.getDefiningBundle().getSymbolicName();
    // The product's windowImages property holds comma-separated image paths inside the defining
    // bundle.
    String[] vImageURLs = parseCSL(vProduct.getProperty("windowImages"));
    setWindowImages(vBundleId, vImageURLs);

    // Children inherit the shell background, so they draw over the background image.
    aShell.setBackgroundMode(SWT.INHERIT_DEFAULT);

    ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
    Image vImage;
    // set Image according to the background.
    if (vClientInfo.isFlashTool()) {
      vImage = EmmaImages.getImage("images/login_blank_star_dw.PNG");
    }
    else {
      vImage = EmmaImages.getImage(GuiUtil.isDarkMode()
          ? "images/login_blank_star_dark.PNG"
          : "images/login_blank_star.PNG");
    }

    aShell.setBackgroundImage(vImage);
    aShell.setMaximized(false);
    // The shell takes the exact size of the background image.
    aShell.setBounds(vImage.getBounds());

    // Set shell at center of the display.
    int vHeightLoc = aShell.getDisplay().getPrimaryMonitor().getBounds().height - aShell.getBounds().height;
    // Example: a 1920-pixel-wide monitor and a 600-pixel-wide shell give (1920 - 600) / 2 = 660 as
    // the left edge.
    int vWidthLoc = aShell.getDisplay().getPrimaryMonitor().getBounds().width - aShell.getBounds().width;
    aShell.setLocation(vWidthLoc / 2, vHeightLoc / 2);
  }

  private String[] parseCSL(String pCSLString)
  {
    // Splits on bare commas; spaces around entries are kept in each path.
    return pCSLString.split(",");
  }

  private void setWindowImages(String pBundleId, String[] pImageURLs)
  {
    Image[] vImages = new Image[pImageURLs.length];
    for (int vI = 0; vI < vImages.length; vI++) {
      ImageDescriptor vDesc = AbstractUIPlugin.imageDescriptorFromPlugin(pBundleId, pImageURLs[vI]);
      // With true, JFace returns a default missing-image placeholder instead of null when loading
      // fails.
      vImages[vI] = vDesc.createImage(true);
    }
    aShell.setImages(vImages);
  }

  private void createUIParts()
  {
    aProgressComposite = new StartupProgressComposite(aShell);
    // The progress panel is the first visible part of the shell.
    aStackLayout.topControl = aProgressComposite;
  }

  /**
   * Create the loginUIComposite.
   */
  void createLoginUI(boolean pIsInternalUser, String pVersion)
  {
    // Created inside the shell but not visible until showLoginScreen makes it the top control.
    aLoginUIComposite = new LoginUIComposite(aShell, pIsInternalUser, pVersion);
  }

  /**
   * Activates the login part in the shell.
   */
  LoginUIComposite showLoginScreen(LoginUICallback pLoginUICallback)
  {
    // Any dispose of the shell, including closeWindow, reports cancelSelected to the callback.
    aShell.addDisposeListener(event -> {
      pLoginUICallback.cancelSelected();
    });

    // syncExec waits for the swap, so the composite is visible and focused when it is returned.
    aShell.getDisplay().syncExec(() -> {
      aStackLayout.topControl = aLoginUIComposite;
      aLoginUIComposite.setCallbackHandler(pLoginUICallback);
      aShell.layout(true);

      // Set focus on the login window.
      aLoginUIComposite.setFocus();
    });

    return aLoginUIComposite;
  }

  /**
   * Activates the progress part in the shell.
   */
  public ProgressMonitor showProgressScreen()
  {
    aShell.getDisplay().syncExec(() -> {
      aStackLayout.topControl = aProgressComposite;
      aShell.layout(true);
    });
    // Returns the same progress composite on every call, acting as the monitor.
    return aProgressComposite;
  }

  /**
   * Closes the login window.
   */
  public void closeWindow()
  {
    aShell.dispose();
  }

  /**
   * Get the username entered in login GUI.
   */
  public String getUsername()
  {
    return aLoginUIComposite.getUsername();
  }

  /**
   * Get the password entered in login GUI.
   */
  public String getPassword()
  {
    return aLoginUIComposite.getPassword();
  }

  public void clearPassword()
  {
    aLoginUIComposite.clearPassword();
  }

  /**
   * Set the password on login GUI.
   */
  public void setPassword(Password pPassword)
  {
    aLoginUIComposite.setPassword(pPassword);
  }

  void displayError(String pErrorMessage)
  {
    aLoginUIComposite.displayError(pErrorMessage);
  }

  /**
   * Set Disable or enable fields in the GUI
   */
  void toggleFieldEnablement(boolean pFieldsEnabled)
  {
    aLoginUIComposite.toggleFieldEnablement(pFieldsEnabled);
  }
}
