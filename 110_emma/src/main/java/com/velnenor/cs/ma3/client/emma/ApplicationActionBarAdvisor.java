/*
 * Builds the window's menus, cool bar and status line from actions made once per window. The
 * workbench calls makeActions before the fill methods. makeActions hooks a listener that posts
 * command executions to the event service and creates and registers every action. Before the About
 * action is made, it copies the licenses folder preference into a system property and gathers
 * every license file under it into the "license.texts" property. fillMenuBar places the action
 * fields into File, Tools and Help menus and hides some of them when the flag read in the
 * constructor is set. The status line gets two injected E4 controls, and the cool bar gets an
 * empty "main" toolbar.
 */
package com.velnenor.cs.ma3.client.emma;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.AddonService;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.preferences.EmmaPreferences;
import com.velnenor.cs.ma3.client.emma.ui.status.OnlineModeContribution;
import com.velnenor.cs.ma3.client.emma.ui.status.P2PStatusContribution;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ecs.communication.api.ESSFacade;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Action bar advisor are used to define menubar, cool bar, statusbar and actions.
 */
class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    /**
     * Static because the static prepareAboutDialog logs through it too.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private IWorkbenchAction aExitAction;
    private IWorkbenchAction aAboutAction;
    private IWorkbenchAction aPreferencesAction;
    private IWorkbenchAction aModifyIdentifiersAction;
    private IWorkbenchAction aResetPerspectiveAction;
    @SuppressWarnings ("deprecation")
    private IWorkbenchAction aShowHelpAction;
    @SuppressWarnings ("deprecation")
    private IWorkbenchAction aSearchHelpAction;
    private IWorkbenchAction aLogoutAction;

    /**
     * Read once in the constructor, so every fill method sees the same value. When true, it hides
     * Logout, the Tools menu and the help entries.
     */
    private boolean aIsDeveloperWorld;

    /**
     * Constructor for {@link ApplicationActionBarAdvisor}.
     * 
     * @param configurer The action bar configurer.
     */
    public ApplicationActionBarAdvisor (final IActionBarConfigurer configurer) {
        super (configurer);
        aIsDeveloperWorld = ClientInfoHelper.getClientInfo().isFlashTool();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.application.ActionBarAdvisor
     * #makeActions(org.eclipse.ui.IWorkbenchWindow)
     */
    @Override
    protected void makeActions (final IWorkbenchWindow window) {
        // The listener goes on the workbench-wide command service, so it sees command executions
        // from any source, not only these menus. The event service is looked up at this moment.
        ICommandService commandService = PlatformUI.getWorkbench().getAdapter (ICommandService.class);
        commandService.addExecutionListener (new MenuEventPoster (getEventService()));

        aExitAction = ActionFactory.QUIT.create (window);
        // Registering an action lets the advisor dispose it with the window and makes it available
        // to key bindings.
        register (aExitAction);

        aLogoutAction = new LogoutAction (Messages.ApplicationActionBarAdvisor_Logout);
        register (aLogoutAction);

        // Passing the preference through Paths.get normalises the path text; for example "lic//x/"
        // becomes "lic/x" on a Unix-like file system. The static prepareAboutDialog reads it back
        // from this system property.
        String jarPath = PreferenceStorageProvider.getStorageService().getStringValue (EmmaPreferences.LICENSES_FOLDER);
        System.setProperty (EmmaPreferences.LICENSES_FOLDER.getKey(),
                            Paths.get (jarPath).toString());
        // Runs once here, so the license text exists before the About action is created.
        prepareAboutDialog();

        aAboutAction = ActionFactory.ABOUT.create (window);
        aAboutAction.setText (Messages.ApplicationActionBarAdvisor_About);
        register (aAboutAction);

        aShowHelpAction = ActionFactory.HELP_CONTENTS.create (window);
        aShowHelpAction.setText (Messages.ApplicationActionBarAdvisor_HelpContents);
        register (aShowHelpAction);

        aSearchHelpAction = ActionFactory.HELP_SEARCH.create (window);
        aSearchHelpAction.setText (Messages.ApplicationActionBarAdvisor_Search);
        register (aSearchHelpAction);

        aPreferencesAction = ActionFactory.PREFERENCES.create (window);
        aPreferencesAction.setText (Messages.ApplicationActionBarAdvisor_Preferences);
        register (aPreferencesAction);

        // Always created and registered, but fillMenuBar adds it only when all three service
        // checks pass.
        aModifyIdentifiersAction = new ModifyIdentifiersAction (Messages.ApplicationActionBarAdvisor_ModifyIdentifiers);
        register (aModifyIdentifiersAction);

        aResetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create (window);
        register (aResetPerspectiveAction);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.application.ActionBarAdvisor#fillMenuBar(org.eclipse
     * .jface.action.IMenuManager)
     */
    @Override
    protected void fillMenuBar (final IMenuManager menuBar) {
        // The ids "file", "tools" and "help" let other contributions target these menus.
        MenuManager fileMenu = new MenuManager (Messages.ApplicationActionBarAdvisor_File, "file"); //$NON-NLS-1$
        MenuManager toolsMenu = new MenuManager (Messages.ApplicationActionBarAdvisor_Tools, "tools"); //$NON-NLS-1$
        MenuManager helpMenu = new MenuManager (Messages.ApplicationActionBarAdvisor_Help, "help"); //$NON-NLS-1$

        // Add all menus to the menu bar.
        menuBar.add (fileMenu);
        // On the menu bar this marker sits between File and the next menu, so bar-level
        // contributions land after File.
        menuBar.add (new GroupMarker ("additions")); //$NON-NLS-1$
        // In developer world the Tools menu is filled below but never put on the bar.
        if (!aIsDeveloperWorld) {
            menuBar.add (toolsMenu);
        }
        menuBar.add (helpMenu);

        // File menu.
        fileMenu.add (new GroupMarker ("additions")); //$NON-NLS-1$
        if (!aIsDeveloperWorld) {
            fileMenu.add (aLogoutAction);
        }
        fileMenu.add (aExitAction);

        // Tools menu.
        toolsMenu.add (new GroupMarker ("additions")); //$NON-NLS-1$
        // These three lookups run only while the menu bar is being built, so the result is fixed
        // for the window's menus.
        if (isUserAllowedToModifyIdentifiers() && isESSActive() && isAddonsActive()) {
            toolsMenu.add (aModifyIdentifiersAction);
        }
        toolsMenu.add (aPreferencesAction);

        // Help menu.
        if (!aIsDeveloperWorld) {
            helpMenu.add (aShowHelpAction);
            helpMenu.add (aSearchHelpAction);
            // This separator divides the two help actions from the additions group.
            helpMenu.add (new Separator());
        }

        // Help reads, in order: the optional help entries, additions, a separator, then About, so
        // About always comes last.
        helpMenu.add (new GroupMarker ("additions")); //$NON-NLS-1$
        helpMenu.add (new Separator());
        helpMenu.add (aAboutAction);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.application.ActionBarAdvisor#fillCoolBar(org.eclipse.
     * jface.action.ICoolBarManager)
     */
    @Override
    protected void fillCoolBar (final ICoolBarManager coolBar) {
        // The toolbar starts empty; the "main" item gives the cool bar a place for contributions.
        ToolBarManager toolBar = new ToolBarManager (SWT.LEFT | SWT.FLAT);

        ToolBarContributionItem item = new ToolBarContributionItem (toolBar, "main"); //$NON-NLS-1$
        coolBar.add (item);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.application.ActionBarAdvisor#fillStatusLine(org.eclipse
     * .jface.action.IStatusLineManager)
     */
    @Override
    protected void fillStatusLine (final IStatusLineManager statusLine) {
        // Items appear in the order added, so the P2P status comes before the online mode status.
        statusLine.add (createStatusControl (P2PStatusContribution.class));
        statusLine.add (createStatusControl (OnlineModeContribution.class));
    }

    /**
     * The status contributions are E4 tool controls built by injection: the item makes one in the
     * status line's composite, with the window's context, and disposes it with the item.
     */
    private IContributionItem createStatusControl (final Class<?> pControlClass) {
        return new ContributionItem() {
            // Stays null until fill runs, which is why dispose checks it.
            private IEclipseContext aControlContext;

            @Override
            public void fill (final Composite parent) {
                IEclipseContext windowContext = getActionBarConfigurer().getWindowConfigurer().getWindow()
                        .getService (IEclipseContext.class);
                // A child context named after the control class inherits the window's services.
                // Putting the parent Composite into it makes that parent injectable into the
                // control.
                aControlContext = windowContext.createChild (pControlClass.getSimpleName());
                aControlContext.set (Composite.class, parent);
                // The instance is not kept; its lifetime is tied to the child context disposed
                // below.
                ContextInjectionFactory.make (pControlClass, aControlContext);
            }

            @Override
            public void dispose () {
                // dispose can be reached without fill ever having run, leaving no context to
                // release.
                if (aControlContext != null) {
                    aControlContext.dispose();
                }
            }
        };
    }

    /**
     * Checks whether the user is allowed to modify identifiers.
     * 
     * @return <code>true</code> if allowed, otherwise <code>false</code>.
     */
    private boolean isUserAllowedToModifyIdentifiers() {
        // A fresh lookup through this class's bundle runs on each call.
        OSGiServiceLookUp serviceFinder = new OSGiServiceLookUpUtil (getClass());
        UserPermissions userPermissions = serviceFinder.getService (UserPermissions.class);
        // A missing permissions service counts as not allowed.
        if ((userPermissions != null) && userPermissions.isModifyIdentifiersAllowed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Presence of a registered ESSFacade service is the whole test.
     */
    private boolean isESSActive() {
        OSGiServiceLookUp serviceFinder = new OSGiServiceLookUpUtil (getClass());
        ESSFacade essFacade = serviceFinder.getService (ESSFacade.class);
        if (essFacade != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Presence of a registered AddonService is the whole test.
     */
    private boolean isAddonsActive() {
        OSGiServiceLookUp serviceFinder = new OSGiServiceLookUpUtil (getClass());
        AddonService addonService = serviceFinder.getService (AddonService.class);
        if (addonService != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins every license file under the folder into one string. Each file adds its name, its
     * lines and a dashed divider, and each entry is then followed by "\n". For example, file a.txt
     * with lines x and y gives "a.txt\n\n", "x\n", "y\n", then the divider with an extra "\n".
     */
    private static void prepareAboutDialog() {
        StringBuilder licencesText = new StringBuilder();
        List<String> licenses = new ArrayList<>();

        // Reads the value that makeActions set just before calling this.
        String licencesPath = System.getProperty (EmmaPreferences.LICENSES_FOLDER.getKey());

        // Files.walk recurses into subfolders in file-system order, with no sorting.
        // Try-with-resources closes the walk, and directories are skipped by the regular-file
        // check.
        try (Stream<Path> walk = Files.walk (Paths.get (licencesPath))) {
            walk.forEach ((path) -> {
                if (Files.isRegularFile (path)) {
                    String fileName = path.getFileName().toString();

                    licenses.add (fileName + "\n");
                    try {
                        // ISO-8859-1 maps every byte to a character. If the file can't be opened,
                        // the error is logged and its name and divider are still added.
                        licenses.addAll (Files.lines (path, Charset.forName ("ISO-8859-1")).collect (Collectors.toList()));
                    } catch (IOException e) {
                        aLogger.error ("Error when reading license file: " + fileName, e);
                    }
                    licenses.add ("\n------------------------------------------------------------------------\n");
                }
            });
        } catch (IOException e) {
            // If the folder can't be walked, the error is logged and the property is still set
            // from whatever was gathered.
            aLogger.error ("Error when accessing license files", e);
        }

        licenses.forEach ((e) -> {
            licencesText.append (e);
            licencesText.append ("\n");
        });

        // The text is held only in a JVM-wide system property under this literal key, so any
        // reader must use the same string.
        System.setProperty ("license.texts", licencesText.toString());
    }

    private EventService getEventService() {
        // Unlike the other lookups, this one goes through the bundle's BundleContext rather than
        // the class.
        BundleContext context = FrameworkUtil.getBundle (getClass()).getBundleContext();
        OSGiServiceLookUp serviceFinder = new OSGiServiceLookUpUtil (context);
        return serviceFinder.getService (EventService.class);
    }
}
