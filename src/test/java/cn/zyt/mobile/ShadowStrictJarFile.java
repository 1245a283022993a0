/*
 * Stand-in for the host's reading of a package's JAR signature: android.util.jar.StrictJarFile opens the zip through
 * native code that Robolectric leaves empty, so the framework's signature check (ApkSignatureVerifier's v1 scheme,
 * behind PackageManager.getPackageArchiveInfo(GET_SIGNATURES)) finds no entries. This opens the package with
 * java.util.jar.JarFile, which verifies the same META-INF signature, and answers the members that check calls.
 */
package cn.zyt.mobile;

import android.util.jar.StrictJarFile;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = StrictJarFile.class, isInAndroidSdk = false)
public class ShadowStrictJarFile {

    private JarFile jar;

    @Implementation
    protected void __constructor__(String fileName, FileDescriptor fd, boolean verify,
            boolean signatureSchemeRollbackProtectionsEnforced) throws IOException {
        jar = new JarFile(fileName, verify);
    }

    @Implementation
    protected Iterator<ZipEntry> iterator() {
        return new ArrayList<ZipEntry>(Collections.list(jar.entries())).iterator();
    }

    @Implementation
    protected ZipEntry findEntry(String name) {
        return jar.getJarEntry(name);
    }

    @Implementation
    protected InputStream getInputStream(ZipEntry ze) throws IOException {
        return jar.getInputStream(ze);
    }

    /** The signers' certificate chains of an entry read to its end, or null when it is unsigned. */
    @Implementation
    protected Certificate[][] getCertificateChains(ZipEntry ze) {
        CodeSigner[] signers = ((JarEntry) ze).getCodeSigners();
        if (signers == null) {
            return null;
        }
        Certificate[][] chains = new Certificate[signers.length][];
        for (int i = 0; i < signers.length; i++) {
            chains[i] = signers[i].getSignerCertPath().getCertificates().toArray(new Certificate[0]);
        }
        return chains;
    }

    @Implementation
    protected Certificate[] getCertificates(ZipEntry ze) {
        Certificate[][] chains = getCertificateChains(ze);
        if (chains == null) {
            return null;
        }
        List<Certificate> all = new ArrayList<>();
        for (Certificate[] chain : chains) {
            Collections.addAll(all, chain);
        }
        return all.toArray(new Certificate[0]);
    }

    @Implementation
    protected void close() throws IOException {
        jar.close();
    }

    @Implementation
    protected void finalize() {
    }
}
