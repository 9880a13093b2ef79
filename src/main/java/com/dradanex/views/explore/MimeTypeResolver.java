package com.dradanex.views.explore;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dradanex.model.IFile;
import com.dradanex.views.home.LocalLibraryFragment;

import java.util.HashMap;

public final class MimeTypeResolver {
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static MimeTypeResolver instance;

	/**
	 * Each entry holds an extension, one or more tabs, and a MIME type. Some extensions repeat,
	 * such as "csh", "jav" and "js". Since the constructor inserts in order, the later line wins,
	 * so "jav" resolves to text/x-java-source.
	 */
	private String mimeTable[] = {
		"aac\taudio/aac",
		"acgi\ttext/html",
		"aif\taudio/aiff",
		"aifc\taudio/aiff",
		"aiff\taudio/aiff",
		"asf\tvideo/x-ms-asf",
		"asm\ttext/x-asm",
		"avi\tvideo/x-msvideo",
		"avs\tvideo/avs-video",
		"bcpio\tapplication/x-bcpio",
		"bin\tapplication/octet-stream",
		"bmp\timage/bmp",
		"boo\tapplication/book",
		"book\tapplication/book",
		"boz\tapplication/x-bzip2",
		"bsh\tapplication/x-bsh",
		"bz\tapplication/x-bzip",
		"bz2\tapplication/x-bzip2",
		"c\t\ttext/plain",
		"c++\ttext/plain",
		"cpp\ttext/plain",
		"cc\ttext/plain",
		"cer\tapplication/x-x509-ca-cert",
		"class\tapplication/java",
		"conf\ttext/plain",
		"csh\tapplication/x-csh",
		"csh\ttext/x-script.csh",
		"css\ttext/css",
		"cxx\ttext/plain",
		"def\ttext/plain",
		"doc\tapplication/msword",
		"dot\tapplication/msword",
		"epub\tapplication/epub+zip",
		"exe\tapplication/octet-stream",
		"f\t\ttext/plain",
		"f77\ttext/x-fortran",
		"f90\ttext/plain",
		"flac\taudio/flac",
		"flv\tvideo/x-flv",
		"for\ttext/plain",
		"g\ttext/plain",
		"gif\timage/gif",
		"gss\tapplication/x-gss",
		"gtar\tapplication/x-gtar",
		"gz\tapplication/x-gzip",
		"gzip\tapplication/x-gzip",
		"h\ttext/plain",
		"hh\ttext/plain",
		"htm\ttext/html",
		"html\ttext/html",
		"htmls\ttext/html",
		"htx\ttext/html",
		"ico\timage/x-icon",
		"idc\ttext/plain",
		"ini\ttext/plain",
		"jav\ttext/plain",
		"jav\ttext/x-java-source",
		"java\ttext/plain",
		"java\ttext/x-java-source",
		"jcm\tapplication/x-java-commerce",
		"jfif\timage/jpeg",
		"jfif\timage/pjpeg",
		"jfif-tbnl\timage/jpeg",
		"jpe\timage/jpeg",
		"jpeg\timage/jpeg",
		"jpg\timage/jpeg",
		"js\tapplication/javascript",
		"js\ttext/javascript",
		"latex\tapplication/x-latex",
		"list\ttext/plain",
		"log\ttext/plain",
		"lst\ttext/plain",
		"ltx\tapplication/x-latex",
		"m\ttext/plain", 
		"mid\taudio/midi",
		"midi\taudio/midi",
		"mkv\tvideo/x-matroska",
		"moov\tvideo/quicktime",
		"mov\tvideo/quicktime",
		"mp2\taudio/mpeg",
		"mp3\taudio/mpeg",
		"m4a\taudio/aac",
		"mpa\taudio/mpeg",
		"mpe\tvideo/mpeg",
		"mpeg\tvideo/mpeg",
		"mpga\taudio/mpeg",
		"ogg\taudio/ogg",
		"pdf\tapplication/pdf",
		"pl\ttext/plain",
		"php\ttext/php",
		"png\timage/png",
		"pps\tapplication/mspowerpoint",
		"ppt\tapplication/mspowerpoint",
		"prop\ttext/plain",
		"ps\tapplication/postscript",
		"psd\tapplication/photoshop",
		"py\ttext/plain",
		"qt\tvideo/quicktime",
		"ra\taudio/x-realaudio",
		"rar\tapplication/rar",
		"rc\ttext/plain",
		"rm\taudio/x-pn-realaudio",
		"rmvb\tvideo/vnd.rn-realmedia-vbr",
		"rtf\tapplication/rtf",
		"sh\ttext/x-script.sh",
		"shtml\ttext/html",
		"sql\ttext/plain",
		"swf\tapplication/x-shockwave-flash",
		"tar\tapplication/x-tar",
		"tcsh\ttext/x-script.tcsh",
		"tex\tapplication/x-tex",
		"text\ttext/plain",
		"tgz\tapplication/x-gzip",
		"tif\timage/tiff",
		"tiff\timage/tiff",
		"txt\ttext/plain",
		"wav\taudio/wav",
		"xl\tapplication/excel",
		"xls\tapplication/excel",
		"xml\ttext/xml",
		"z\t\tapplication/x-compressed",
		"zip\tapplication/zip",
		"zsh\ttext/x-script.zsh",
		"apk\tapplication/vnd.android.package-archive",
	};

	/**
	 * Written only in the constructor and only read after that.
	 */
	private HashMap<String, String> extensionMimeMap = new HashMap<String, String>();

	private MimeTypeResolver() {
		for (int i = 0; i < mimeTable.length; i++) {
			// Splitting on runs of whitespace handles the double-tab entries too, so the "c" line
			// becomes ["c", "text/plain"].
			String[] split = mimeTable[i].split("\\s+");
			extensionMimeMap.put(split[0], split[1]);
		}
	}

	public static MimeTypeResolver getInstance() {
		if (instance == null) {
			instance = new MimeTypeResolver();
		}
		return instance;
	}

	public String getMimeType(IFile file) {
		String extension = FileTypeHelper.getExtension(file);
		String mimeType = null;
		// An empty extension skips the platform lookup and falls through to the table and the
		// video list.
		if (extension.length() != 0) {
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
		}
		if (mimeType == null) {
			mimeType = extensionMimeMap.get(extension);
		}

		// unregistered video extension
		if (mimeType == null) {
			String[] exts = LocalLibraryFragment.VIDEO_EXTENSIONS;
			for(String ext: exts) {
				if (TextUtils.equals(extension, ext)) {
					// For example, an extension "xyz" listed in VIDEO_EXTENSIONS yields
					// "video/xyz". The match is exact and case-sensitive.
					mimeType = "video/" + extension;
					break;
				}
			}
		}

		return mimeType != null ? mimeType : "*/*";
	}
}
