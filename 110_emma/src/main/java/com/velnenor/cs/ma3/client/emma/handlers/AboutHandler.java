/*
 * Runs the About command. It first reports the menu click as an event, then builds the dialog text
 * and opens AboutDialog. The text is a fixed header with the client's friendly name and version,
 * followed by the contents of every regular file under the licenses folder taken from preference
 * storage. Each license file appears under its file name and is closed by a dashed separator.
 * Failures to read the command description or the license files are logged but never stop the
 * dialog from opening.
 */
package com.velnenor.cs.ma3.client.emma.handlers;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma3.client.emma.dialogs.AboutDialog;
import com.velnenor.cs.ma3.client.emma.preferences.EmmaPreferences;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

public class AboutHandler
{
    /**
     * One logger shared by all instances of this handler.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Injected by E4 before execute runs.
     */
    @Inject
    private ECommandService commandService;

    @Execute
    public void execute(Shell shell)
    {
        // getDescription throws NotDefinedException when the command is not defined; the click
        // event is then skipped, but the dialog still opens.
        Command vCommand = commandService.getCommand("cs.ma3.client.emma.command.about");
        try
        {
            String vDescription = vCommand.getDescription();
            getEventService().postEvent(new MenuClickEvent(vDescription));
        }
        catch (NotDefinedException pEx)
        {
            aLogger.error("Failed to get the command description.", pEx);
        }

        // The text is rebuilt on every invocation, so license files added or removed while the
        // client runs show up the next time the dialog opens.
        String aboutText = prepareAboutDialogText();
        AboutDialog.open(shell, aboutText);
    }

    /**
     * Prepare the text shown in the about dialog
     *
     * @return String containing the product info text suitable for the about dialog.
     */
    private String prepareAboutDialogText()
    {
        String vClientVersion;

        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        
        vClientVersion = vClientInfo.getVersion().getVersion();

        // Fixed header ending in a LICENSES heading; the license texts are appended directly after
        // it.
        String aboutText = vClientInfo.getFriendlyName()
                + "\n\nVersion: " + vClientVersion 
                + "\n\nCopyright \u00A9 Example Vendor Ltd.\nAll rights reserved.\n\n"
                + "This computer program is protected by copyright law and\n"
                + "international treaties. Unauthorized reproduction or\n" + "distribution of this program, "
                + "or any portion of it, may\n" + "result in severe civil and criminal penalties, and will\n"
                + "be prosecuted to the maximum extent possible under\n" + "applicable law."
                + "\n\n\n\nLICENSES\n=============================================\n\n";
        StringBuilder vLicenseTexts = new StringBuilder();
        // Collects every output line from inside the lambdas below; the list is effectively final,
        // so the lambdas can add to it.
        List<String> vLines = new ArrayList<String>();
        
        // Read the licenses folder from the storage service
        String vPath = Paths.get(PreferenceStorageProvider.getStorageService().getStringValue(
                EmmaPreferences.LICENSES_FOLDER)).toString();
        
       
        // Files.walk recurses into subfolders in file-system order, not sorted order. A missing
        // folder throws here and is caught below, leaving only the header.
        try(Stream<Path> vPaths = Files.walk(Paths.get(vPath)))
        {
            vPaths.forEach(pFilePath ->
            {
                // Directories returned by the walk, including the root itself, are skipped.
                if (Files.isRegularFile(pFilePath))
                {
                    String vFileName = pFilePath.getFileName().toString();
                    vLines.add(vFileName + "\n");
                    // ISO-8859-1 maps every byte to a character, so files in other encodings still
                    // decode, although non-Latin-1 text may show wrong characters.
                    try (Stream<String> vFileLines = Files.lines(pFilePath, StandardCharsets.ISO_8859_1))
                    {
                        vLines.addAll(vFileLines.collect(Collectors.toList()));
                    }
                    catch (IOException pEx)
                    {
                        // The file name and the trailing separator are still added, so an
                        // unreadable file shows up as an empty entry.
                        aLogger.error("Error when reading license file: " + vFileName, pEx);
                    }
                    
                    // add separator
                    vLines.add("\n------------------------------------------------------------------------\n");
                }
            });
        }
        catch (IOException pEx)
        {
           aLogger.error("Error when accessing license files", pEx);
        }
  
        // Transform a list of lines to a string
        vLines.forEach(pLine -> {
            // Every entry gets an extra newline, so entries that already end in \n produce a blank
            // line; for example, "LICENSE.txt\n" becomes "LICENSE.txt\n\n".
            vLicenseTexts.append(pLine);
            vLicenseTexts.append("\n");
        });

        // Add license texts
        aboutText += vLicenseTexts.toString();

        return aboutText;
    }
    
    private EventService getEventService()
    {
        // The lookup goes through this class's bundle and runs on each call, rather than being
        // cached.
        return LookupServices.getServiceFromBundle(this.getClass(), EventService.class);
    }
}
