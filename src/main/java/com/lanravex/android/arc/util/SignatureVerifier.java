/*
 * Decides whether a package is signed with the platform's key. The first call caches certificates
 * taken from a listed system package. Each query then parses the package's own signing
 * certificates and accepts one that equals a cached certificate or whose signature verifies
 * against a cached certificate's public key.
 */
package com.lanravex.android.arc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 어플리케이션이 시스템 서명됨을 판단하는 유틸리티 구현.
 */
public class SignatureVerifier {
	private static final String TAG = SignatureVerifier.class.getSimpleName();

	/**
	 * Filled by loadSystemCertificates and reused by every later call once it is non-null.
	 */
	private static X509Certificate[] systemCertificates;

	private static final String [] SYSTEM_PACKAGES = 
			new String [] {"android", "com.android.systemui", "com.android.packageinstaller", "com.android.settings"};
	
	private static void loadSystemCertificates(Context context) throws PackageManager.NameNotFoundException,
			CertificateException {
		// Loading runs only while the cache is null. A listed package that is missing throws
		// NameNotFoundException out of the loop; isSignedBySystem catches it and returns false.
		if (systemCertificates == null) {
			for (String systemPackage: SYSTEM_PACKAGES) { 
				PackageInfo pinfo;
				pinfo = context.getPackageManager().getPackageInfo(systemPackage,
								PackageManager.GET_SIGNATURES);
				AppLog.info(TAG, "[system] packageName(" + systemPackage + ") pinfo=" + pinfo);
				if (pinfo == null)
					continue;
				
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pinfo.packageName,
						0);
				
				// Only packages flagged FLAG_SYSTEM supply certificates. Each Signature's bytes
				// are parsed as one X.509 certificate.
				if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){  
					Signature[] sigs = pinfo.signatures;
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					systemCertificates = new X509Certificate[sigs.length];
					for (int i = 0; i < sigs.length; i ++) {
						ByteArrayInputStream bais = new ByteArrayInputStream(sigs[i].toByteArray());
						X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
						systemCertificates[i] = cert;
					}
					// An empty signature array does not end the search, so the next listed package
					// is tried and its certificates replace the empty array.
					if (systemCertificates.length > 0)
						break;
				}
			}
		}
	}

	/**
	 * Tries every pair of app certificate and system certificate. A verify failure is logged and
	 * the next pair is tried, and the first pair that passes returns true. Any exception outside
	 * that inner check, such as an unknown package name, gives false.
	 */
	public static boolean isSignedBySystem(Context context, String packageName) {
		try {
			loadSystemCertificates(context);

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			PackageInfo pakcageInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = pakcageInfo.signatures;
			for (int i = 0; i < signatures.length; i++) {
				ByteArrayInputStream bais = new ByteArrayInputStream(signatures[i].toByteArray());
				X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
				
				AppLog.info(TAG, "[app] cert(" + i + "/" + packageName + ") ===> " + cert.getSubjectDN().toString());

				if (systemCertificates != null) {
					for (int j = 0; j < systemCertificates.length; j++) {
						X509Certificate systemCert = systemCertificates[j];
						AppLog.info(TAG, "[system] cert(" + j + ") ===> " + systemCert.getSubjectDN().toString());
						
						try {
							
							// Equal certificates skip verify and count as a match. Otherwise
							// verify throws unless the app certificate was signed by the system
							// certificate's key, and the throw skips the return.
							if (!cert.equals(systemCert))
								cert.verify(systemCert.getPublicKey());
							AppLog.debug(TAG, "system cert verify : success.");
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							AppLog.error(TAG, "system cert verify : failed.");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
