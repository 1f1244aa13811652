/*
 * Reads an APK's signing certificates as platform Signature objects. getSignatures parses
 * META-INF/CERT.RSA as one X.509 certificate and checks it against the certificates that
 * getSignaturesFromJar obtains by letting JarFile verify the AndroidManifest.xml entry;
 * readCertificates drains that entry before asking for its certificates. When the CERT.RSA entry
 * is absent, or reading it throws, getSignatures falls back to the jar result alone.
 * hasSignatureFile only tests whether that exact entry name exists.
 */
package com.calbetra.agileplugin.apk;

import android.content.pm.Signature;
import android.os.Build;

import com.calbetra.agileplugin.log.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkSignatures {
    /**
     * Returns the verified certificates of one entry, or null when reading fails. A
     * SecurityException from jar verification of a tampered entry is a RuntimeException, so it
     * also yields null. The caller supplies the scratch buffer, and its contents are discarded.
     */
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(jarFile.getInputStream(je));
            while (bufferedInputStream.read(readBuffer, 0, readBuffer.length) != -1) {
                // the entry must be read fully before its certificates are available
            }
            bufferedInputStream.close();

            return je != null ? je.getCertificates() : null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Signature[] getSignatures(String apkPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                // Only the exact name META-INF/CERT.RSA is looked for; archives whose signature
                // block has another name fall through to the jar path at the end of the method.
                if (zipEntry != null && "META-INF/CERT.RSA".equals(zipEntry.getName())) {
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inputStream);
                    Signature signature = new Signature(cert.getEncoded());
                    inputStream.close();
                    Signature[] verified = getSignaturesFromJar(apkPath);
                    // Signature equality compares the encoded bytes. A CERT.RSA certificate that
                    // jar verification also reported is therefore returned alone; otherwise the
                    // verified list, possibly null, is returned in place of the file's
                    // certificate.
                    if (verified != null && Arrays.asList(verified).contains(signature)) {
                        return new Signature[] { signature };
                    }
                    return verified;
                }
            }
        } catch (Exception e) {
            Logger.error(LogTagUtils.getTag("ApkSignatures"), "get signatures fail: ", e);
            Logger.error(LogTagUtils.getTag("ApkSignatures"), "try get signatures from apk...");
            long timeStamp = System.currentTimeMillis();
            Signature[] signatures = getSignaturesFromJar(apkPath);
            long cur = System.currentTimeMillis();
            Logger.error(LogTagUtils.getTag("ApkSignatures"), "get signatures from apk cost: " + (cur - timeStamp) + "ms");
            return signatures;
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                IoUtils.close(zipFile);
            }
        }
        return getSignaturesFromJar(apkPath);
    }

    public static Signature[] getSignaturesFromJar(String apkPath) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkPath);
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            Certificate[] certs = null;
            while (jarEntries.hasMoreElements()) {
                final JarEntry entry = jarEntries.nextElement();
                if (entry.isDirectory()) continue;
                final String entryName = entry.getName();
                // The first file whose name contains AndroidManifest.xml decides the result. A
                // null from readCertificates, which includes an unsigned entry, makes the whole
                // method return null.
                if (entryName.contains("AndroidManifest.xml")) {
                    byte[] readBuffer = new byte[2048];
                    Certificate[] localCerts = readCertificates(jarFile, entry, readBuffer);
                    if (localCerts == null) {
                        return null;
                    }
                    certs = localCerts;
                    break;
                }
            }
            // One Signature is built per certificate, in the order JarEntry reports them; a
            // missing manifest entry or an empty array ends in null.
            if (certs != null && (certs.length > 0)) {
                Signature[] signatures = new Signature[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    signatures[i] = new Signature(certs[i].getEncoded());
                }
                return signatures;
            }
        } catch (Exception e) {
            Logger.error(LogTagUtils.getTag("ApkSignatures"), "get signatures fail: ", e);
            return null;
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                IoUtils.close(jarFile);
            }
        }
        return null;
    }

    public static boolean hasSignatureFile(String apkPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry != null && "META-INF/CERT.RSA".equals(entry.getName())) {
                    return true;
                }
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                IoUtils.close(zipFile);
            }
        }
        return false;
    }
}
