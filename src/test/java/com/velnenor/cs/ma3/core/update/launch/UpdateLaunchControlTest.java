package com.velnenor.cs.ma3.core.update.launch;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.replay;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests for {@link UpdateLaunchControl}.
 */
public class UpdateLaunchControlTest {

    @Rule
    public TemporaryFolder aNewFilesFolder = new TemporaryFolder();

    /**
     * A new files folder without Update.exe: the failed start reaches the caller and the
     * application is not shut down (the restarter mock expects no call).
     */
    @Test(expected = IOException.class)
    public void testMissingUpdaterIsReportedAndDoesNotShutDown() throws Exception {
        ApplicationRestarter vRestarter = createMock(ApplicationRestarter.class);
        replay(vRestarter);

        new UpdateLaunchControl(new UpdateLaunchConfig("emma.exe", true), aNewFilesFolder.getRoot().getPath(),
                vRestarter).launchUpdaterAndShutdown();
    }
}
