package com.velnenor.swup.ma.client.bundle.repo.impl;

import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.cs.ma.client.api.SecurityService;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A bundle repository lists the bundles of its signed manifest: a manifest that is empty or whose
 * signature does not verify gives an IOException, and no bundle of it is listed later.
 */
public class BundleRepoImplTest {

    private static final String MANIFEST = "{\"bundleRepository\": {\"name\": \"repo\", "
        + "\"manifestSha256Signature\": \"c2ln\", \"bundles\": [{}]}}";

    @Rule
    public TemporaryFolder aTemp = new TemporaryFolder();

    @Test
    public void testManifestWithBadSignatureListsNoBundles() throws Exception {
        ManifestService vManifests = manifests(MANIFEST);
        vManifests.verifyManifest(EasyMock.anyObject(), EasyMock.eq("c2ln"), EasyMock.anyObject());
        EasyMock.expectLastCall().andThrow(new InvalidSignatureException("bad signature")).anyTimes();
        BundleRepoImpl vRepo = repo(vManifests);

        try {
            vRepo.listAll();
            Assert.fail("A manifest with a bad signature was read");
        } catch (IOException e) {
            // the manifest is refused
        }
        Assert.assertTrue(vRepo.listAll().isEmpty());
    }

    @Test(expected = IOException.class)
    public void testEmptyManifestGivesIOException() throws Exception {
        repo(manifests("")).listAll();
    }

    /** A manifest service that "downloads" the given text; repo replays it. */
    private static ManifestService manifests(String pText) throws Exception {
        ManifestService vManifests = EasyMock.niceMock(ManifestService.class);
        EasyMock.expect(vManifests.downloadManifestFile(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyLong()))
            .andAnswer(() -> {
                Files.write((Path) EasyMock.getCurrentArgument(1), pText.getBytes(StandardCharsets.UTF_8));
                return (long) pText.length();
            }).anyTimes();
        return vManifests;
    }

    private BundleRepoImpl repo(ManifestService pManifests) throws Exception {
        SecurityService vSecurity = EasyMock.niceMock(SecurityService.class);
        EasyMock.replay(pManifests, vSecurity);
        return new BundleRepoImpl(new URL("http://127.0.0.1:8090/repo.json"), aTemp.getRoot().toPath(), pManifests,
            vSecurity, null);
    }
}
