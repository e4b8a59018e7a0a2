package swup.ma.client.updateapplicationprotocol;

import com.google.gson.Gson;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.ApplicationFile;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateApplication;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateApplicationHolder;
import com.velnenor.cs.ma.client.api.updateapplicationprotocol.UpdateFileAction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the update calculation of the application update: an installed manifest that cannot be parsed
 * gives a full update of the downloaded release.
 */
public class UpdateApplicationProtocolServiceImplTest {

    @Rule
    public TemporaryFolder aTemp = new TemporaryFolder();

    @Test
    public void testAMalformedInstalledManifestGivesAFullUpdate() throws Exception {
        ApplicationFile vExe = new ApplicationFile.ApplicationFileBuilder("Update.exe", "Update.exe", 3,
            "fe6fe7c9d08511112d461791c0c0fb88", "sig").build();
        ApplicationFile vJar = new ApplicationFile.ApplicationFileBuilder("lib/a.jar", "lib/a.jar", 5,
            "0cc175b9c0f1b6a831c399e269772661", "sig").build();
        File vDownloaded = aTemp.newFile("downloaded.json");
        Files.write(vDownloaded.toPath(), new Gson().toJson(new UpdateApplicationHolder(
            new UpdateApplication("emma", "1.0.1", Arrays.asList(vExe, vJar)))).getBytes(StandardCharsets.UTF_8));
        File vInstalled = aTemp.newFile("installed.json");
        Files.write(vInstalled.toPath(), "{\"updateApplication\": {\"name\": \"emma\",".getBytes(StandardCharsets.UTF_8));

        List<UpdateFileAction> vActions = new UpdateApplicationProtocolServiceImpl().calculateUpdateActions(vInstalled,
            vDownloaded, null);

        Assert.assertEquals(2, vActions.size());
        for (UpdateFileAction vAction : vActions) {
            Assert.assertEquals(UpdateFileAction.FileAction.DOWNLOAD_FILE, vAction.getFileAction());
        }
        Assert.assertFalse(vInstalled.exists());
    }
}
