package com.velnenor.cs.ma3.updateservice.ui.page.startup;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.USProgressBar;
import com.velnenor.cs.ma3.updateservice.ui.widget.USProgressBarMonitor;

import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The UI startup page
 */
public class StartupPage extends USPagePanel
{
   private static final long serialVersionUID = 7805942435937442890L;

   private final ProgressMonitor aProgressMonitor;
   private final JLabel aStartupTaskLabel;

   /**
    * Returns the progress monitor
    * 
    * @return progress monitor
    */
   public ProgressMonitor getProgressMonitor()
   {
      return aProgressMonitor;
   }

   /**
    * Creates the startup page with the logo, the task label and the progress bar.
    */
   public StartupPage()
   {
      // "fill" lets the logo take all the space that the progress panel, docked at the bottom,
      // does not use.
      super(new MigLayout("fill"));

      /*
       * SE Logo
       */
      ImageIcon lLogoImageIcon = ImageReader.readImageIcon("se_logo.png");
      JLabel lSeLogo = new JLabel(lLogoImageIcon, SwingConstants.CENTER);
      add(lSeLogo, "dock center");

      /*
       * Progress area
       */
      JPanel lProgressPanel = new JPanel(new MigLayout(""));
      lProgressPanel.setOpaque(false);

      aStartupTaskLabel = new JLabel();
      aStartupTaskLabel.setFont(USFonts.plain(13));
      aStartupTaskLabel.setForeground(USColors.GREY_13);
      lProgressPanel.add(aStartupTaskLabel, "wrap");

      USProgressBar lProgressBar = new USProgressBar();
      // The bar is a fixed 700x16, inside a panel fixed at width 720, and sits 10 above the bottom
      // edge.
      lProgressPanel.add(lProgressBar, "width 700!, height 16!");
      add(lProgressPanel, "dock south, align center, width 720!,  gap n n n 10");

      // The monitor wraps the bar that was created above; callers report progress through
      // getProgressMonitor().
      aProgressMonitor = new USProgressBarMonitor(lProgressBar);
   }

   @Override
   public void setDisplayed(PageContext pContext)
   {
      // The welcome header is formatted with the application name as argument {0}.
      String lApplicationName = pContext.getApplicationName().toString();
      pContext.setHeaderInfo(MessageFormat.format(USMessages.Startup_Welcome, lApplicationName),
            USMessages.Startup_Initializing, FlowStep.Startup);
      // Back and next buttons should be hidden on this page
      pContext.setFooterButtons();
   }

   /**
    * Makes changes to the UI elements on the startup page
    * 
    * @param pTaskName
    *           Name to show in the task label
    */
   public void setStartUpTask(final String pTaskName)
   {
      // Callers may be on any thread, so the label update is posted to the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            aStartupTaskLabel.setText(pTaskName);
         }
      });
   }

   @Override
   public String getPageName()
   {
      return "StartupPage";
   }
}
