package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.configure.OverriddenServiceFile;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * The service logics of the S1 and FxTool platforms ask for the files of a service by ESS file key,
 * by update platform file key, by legacy name, as ServiceFile or as TessFile: each form must find
 * the file that the platform's file keys map.
 */
public class ExecutingServiceConfigImplTest {

    @Test
    public void testEveryKeyFormFindsTheMappedFile() {
        ServiceFile vAppSw = new OverriddenServiceFile(new File("app.zip"), null, "1", Collections.emptyMap());
        ServiceFile vEtsFsp = new OverriddenServiceFile(new File("fsp.zip"), null, "1", Collections.emptyMap());
        Map<FileKey, ServiceFile> vFiles = new EnumMap<>(FileKey.class);
        vFiles.put(FileKey.APP_SW, vAppSw);
        vFiles.put(FileKey.ETS_FSP, vEtsFsp);
        ExecutingServiceConfigImpl vConfig = new ExecutingServiceConfigImpl(vFiles, null, null, null);

        Assert.assertSame(vAppSw, vConfig.getAttribute(ServiceFile.class, FileKey.APP_SW));
        Assert.assertSame(vAppSw, vConfig.getAttribute(ServiceFile.class, AndroidFileKey.APP_SW));
        Assert.assertSame(vAppSw, vConfig.getAttribute(TessFile.class, "cAPP_SW"));
        // A service without the FSP falls back to its ETS variant.
        Assert.assertSame(vEtsFsp, vConfig.getAttribute(ServiceFile.class, "cFSP"));
        Assert.assertNull(vConfig.getAttribute(ServiceFile.class, FileKey.LOADER));
    }
}
