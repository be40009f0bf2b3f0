package remove.panchdev.duplicate.finder.similar;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class FileSearcher {
	
	public static final String TAG = "FileSearcher";
	
	private static String mimeType;
	private static Integer KILO = 1024;
	private static Integer NOT_NULL = 50;
	/**
	 * Filled only when a second file of the same size shows up, so each duplicate group's first
	 * file is added exactly once.
	 */
	private static HashMap<Long, File> addToResult = new HashMap<Long, File>(); // first file of each size group, appended to the results at the end
	private static HashMap<String, File> addToResultName = new HashMap<String, File>(); // first file of each name group, appended to the results at the end
	/**
	 * Holds every size seen in range; a size that never repeats adds nothing to the results.
	 */
	private static HashMap<Long, File> matches = new HashMap<Long, File>(); /* first file seen for each size */
	private static int[] nameEndsLength = {2,3,4,5,7,8,11};
	private static HashMap<String, File> nameMatches = new HashMap<String, File>(); /* first file seen for each name key */
	/**
	 * Set by caseMimeType; when false the type filter is turned off and skip stays false.
	 */
	private static boolean notAll = true;
	/**
	 * Shared static state means only one search can run at a time; searchBySize and searchByName
	 * reset it on every call.
	 */
	private static ArrayList<File> results = new ArrayList<File>();
	
	/**
	 * Appends to the shared results list and returns it, so the value from a recursive call can be
	 * ignored. The size bounds are exclusive and empty files never count.
	 */
	private static ArrayList<File> findEqualFiles(HashMap<Long, File> matches,
			File curDir, long low, long high) {
		File[] dirFiles = curDir.listFiles(); // load up all the files in this
												// directory
		if (dirFiles == null) {
			return new ArrayList<File>();
		}
		boolean skip = false;
		// Clearing SimilarSearchActivity.running stops the walk at every level, leaving partial
		// results.
		for (int i = 0; i < dirFiles.length && SimilarSearchActivity.running; ++i) {
			File f = dirFiles[i];
			// if the file is a directory
			if (f.isDirectory()) {
				findEqualFiles(matches, f, low, high); // recurse
			} else {
				if(notAll) {
					
					try {
						String type = getMimeType(f);
						// skip keeps its last value when getMimeType throws, so a failed lookup
						// reuses the verdict from the previous file in this directory.
						skip = !type.contains(mimeType);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				Long keyForComparison = f.length();
				// check if we have already seen similar sized file to compare it
				// with
				if (keyForComparison != 0 && skip == false && keyForComparison > low && keyForComparison < high) {
					if (matches.containsKey(keyForComparison)) {
						File f2 = matches.get(keyForComparison);
						if(!addToResult.containsKey(keyForComparison)) {
							addToResult.put(keyForComparison, f2);
						}
						results.add(dirFiles[i]);
					} else {
						matches.put(keyForComparison, dirFiles[i]);
					}
				}
			}
		}
		return results;
	}


	private static ArrayList<File> findEqualFilesByName(HashMap<String, File> matches,
			File curDir, long low, long high) {
		File[] dirFiles = curDir.listFiles(); // load up all the files in this
												// directory
		if (dirFiles == null) {
			return new ArrayList<File>();
		}
		boolean skip = false;
		for (int i = 0; i < dirFiles.length && SimilarSearchActivity.running; ++i) {
			File f = dirFiles[i];
			// if the file is a directory
			if (f.isDirectory()) {
				findEqualFilesByName(matches, f, low, high); // recurse
			} else {
				if(notAll) {
					try {
						String type = getMimeType(f);
						skip = !type.contains(mimeType);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				Long keyForComparison = f.length();
				String name = f.getName();
				// check if we have already seen a file with the same name key
				// to compare it with
				if (keyForComparison == 0 || skip == true) {
					continue;
				}
				String nameComparison = changeToNecessaryNameKey(name);
				if (keyForComparison > low && keyForComparison < high) {
					if (matches.containsKey(nameComparison)) {
						File f2 = matches.get(nameComparison);
						if(!addToResultName.containsKey(nameComparison)) {
							addToResultName.put(nameComparison, f2);
						}
						results.add(dirFiles[i]);
					} else {
						// else add this file to the datastore for future
						// comparison
						matches.put(nameComparison, dirFiles[i]);
					}
				}
			}
		}
		return results;
	}

	private static ArrayList<File> findEqualFilesByNameInternal(HashMap<String, File> matches,
			File curDir, long low, long high) {
		File[] dirFiles = curDir.listFiles(); // load up all the files in this
												// directory
		if (dirFiles == null) {
			return new ArrayList<File>();
		}
		boolean skip = false;
		for (int i = 0; i < dirFiles.length && SimilarSearchActivity.running; ++i) {
			File f = dirFiles[i];
			// if the file is a directory
			if (f.isDirectory()) {
				// Matching is on substrings, so any directory whose name contains "sys", "mnt" and
				// so on is skipped, for example "system" or "mntdata".
				if((!f.getName().contains("mnt")) && (!f.getName().contains("sdcard"))
						&& (!f.getName().contains("sys")) && (!f.getName().contains("proc"))) {
					findEqualFilesByNameInternal(matches, f, low, high); // recurse
				}
			} else {
				if(notAll) {
					try {
						String type = getMimeType(f);
						skip = !type.contains(mimeType);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				Long keyForComparison = f.length();
				String name = f.getName();
				// check if we have already seen a file with the same name key
				// to compare it with
				if (keyForComparison == 0 || skip == true) {
					continue;
				}
				String nameComparison = changeToNecessaryNameKey(name);
				if (keyForComparison > low && keyForComparison < high) {
					if (matches.containsKey(nameComparison)) {
						File f2 = matches.get(nameComparison);
						if(!addToResultName.containsKey(nameComparison)) {
							addToResultName.put(nameComparison, f2);
						}
						results.add(dirFiles[i]);
					} else {
						// else add this file to the datastore for future
						// comparison
						matches.put(nameComparison, dirFiles[i]);
					}
				}
			}
		}
		return results;
	}

	private static ArrayList<File> findEqualFilesInternal(HashMap<Long, File> matches,
			File curDir, long low, long high) {
		File[] dirFiles = curDir.listFiles(); // load up all the files in this
												// directory
		if (dirFiles == null) {
			return new ArrayList<File>();
		}
		boolean skip = false;
		for (int i = 0; i < dirFiles.length && SimilarSearchActivity.running; ++i) {
			File f = dirFiles[i];
			// if the file is a directory
			if (f.isDirectory()) {
				if((!f.getName().contains("mnt")) && (!f.getName().contains("sdcard"))
						&& (!f.getName().contains("sys")) && (!f.getName().contains("proc"))) {
					findEqualFilesInternal(matches, f, low, high); // recurse
				}
			} else {
				if(notAll) {
					try {
						String type = getMimeType(f);
						skip = !type.contains(mimeType);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				Long keyForComparison = f.length();
				// check if we have already seen similar sized file to compare it
				// with
				if (keyForComparison != 0 && skip == false && keyForComparison > low && keyForComparison < high) {
					if (matches.containsKey(keyForComparison)) {
						File f2 = matches.get(keyForComparison);
						if(!addToResult.containsKey(keyForComparison)) {
							addToResult.put(keyForComparison, f2);
						}
						results.add(dirFiles[i]);
					} else {
						matches.put(keyForComparison, dirFiles[i]);
					}
				}
			}
		}
		return results;
	}

	private static ArrayList<File> findEqualFilesAll(HashMap<Long, File> matches,
			File curDir, long low, long high) {
		File[] dirFiles = curDir.listFiles(); // load up all the files in this
												// directory
		if (dirFiles == null) {
			return new ArrayList<File>();
		}
		boolean skip = false;
		for (int i = 0; i < dirFiles.length && SimilarSearchActivity.running; ++i) {
			File f = dirFiles[i];
			// if the file is a directory
			if (f.isDirectory()) {
				// This variant still goes into "sdcard" directories; only the sys, proc and mnt
				// substrings are excluded.
				if((!f.getName().contains("sys")) && (!f.getName().contains("proc")) &&
						(!f.getName().contains("mnt"))) {
					findEqualFilesAll(matches, f, low, high); // recurse
				}
			} else {
				if(notAll) {
					try {
						String type = getMimeType(f);
						skip = !type.contains(mimeType);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				Long keyForComparison = f.length();
				// check if we have already seen similar sized file to compare it
				// with
				if (keyForComparison != 0 && skip == false && keyForComparison > low && keyForComparison < high) {
					if (matches.containsKey(keyForComparison)) {
						File f2 = matches.get(keyForComparison);
						if(!addToResult.containsKey(keyForComparison)) {
							addToResult.put(keyForComparison, f2);
						}
						results.add(dirFiles[i]);
					} else {
						matches.put(keyForComparison, dirFiles[i]);
					}
				}
			}
		}
		return results;
	}

	private static ArrayList<File> findEqualFilesByNameAll(HashMap<String, File> matches,
			File curDir, long low, long high) {
		File[] dirFiles = curDir.listFiles(); // load up all the files in this
												// directory
		if (dirFiles == null) {
			return new ArrayList<File>();
		}
		boolean skip = false;
		for (int i = 0; i < dirFiles.length && SimilarSearchActivity.running; ++i) {
			File f = dirFiles[i];
			// if the file is a directory
			if (f.isDirectory()) {
				if((!f.getName().contains("sys")) && (!f.getName().contains("proc")) &&
						(!f.getName().contains("mnt"))) {
					findEqualFilesByNameAll(matches, f, low, high); // recurse
				}
			} else {
				if(notAll) {
					try {
						String type = getMimeType(f);
						skip = !type.contains(mimeType);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				Long keyForComparison = f.length();
				String name = f.getName();
				// check if we have already seen a file with the same name key
				// to compare it with
				if (keyForComparison == 0 || skip == true) {
					continue;
				}
				String nameComparison = changeToNecessaryNameKey(name);
				if (keyForComparison > low && keyForComparison < high) {
					if (matches.containsKey(nameComparison)) {
						File f2 = matches.get(nameComparison);
						if(!addToResultName.containsKey(nameComparison)) {
							addToResultName.put(nameComparison, f2);
						}
						results.add(dirFiles[i]);
					} else {
						// else add this file to the datastore for future
						// comparison
						matches.put(nameComparison, dirFiles[i]);
					}
				}
			}
		}
		return results;
	}
	
	public static ArrayList<File> searchBySize(int choice, File dir,
			long low, long high, Integer mimeTypeChoice) {
		// low and high come in as megabytes, so 2 gives 2097152 bytes. A zero lower bound turns
		// into 50 bytes, which leaves out files of 50 bytes or less.
		low = low * KILO * KILO;
        high = high * KILO * KILO;
        if (low == 0) {
        	low = NOT_NULL;
        }
		// A choice outside 1 to 6 gives null and keeps the earlier notAll, and a null mimeType
		// then throws in contains while files are filtered.
		mimeType = caseMimeType(mimeTypeChoice);
		
		results.clear();
		addToResult.clear();
		matches.clear();
		if (choice == 1) {
			results = findEqualFiles(matches, dir, low, high);
		} else if (choice == 2) {	
			results = findEqualFilesInternal(matches, dir, low, high);	
		} else {
			results = findEqualFilesAll(matches, dir, low, high);
		}
		// Appends the first member of each group last, so every group shows up in full, with its
		// first file at the end of the list.
		results.addAll(new ArrayList<File>(addToResult.values()));
		return results;
	}
	
	public static ArrayList<File> searchByName(int choice, File dir, long low, long high, Integer mimeTypeChoice) {
		low = low * KILO * KILO;
        high = high * KILO * KILO;
        if (low == 0) {
        	low = NOT_NULL;
        }
		mimeType = caseMimeType(mimeTypeChoice);
		
		results.clear();
		addToResultName.clear();
		// Has to be cleared along with addToResultName, or name keys left from an earlier search
		// would count as matches.
		nameMatches.clear();
		if (choice == 1) {
			results = findEqualFilesByName(nameMatches, dir, low, high);
		} else if (choice == 2) {
			results = findEqualFilesByNameInternal(nameMatches, dir, low, high);	
		} else {
			results = findEqualFilesByNameAll(nameMatches, dir, low, high);
		}
		results.addAll(new ArrayList<File>(addToResultName.values()));
		return results;
	}
	
	/*
	 ** Removes '-i' from file names, where i is files who has e.i.g. 'filename-1.txt','filename-2.txt'
	 ** Removes '-copy', '-copy()' from file names
	 */
	public static String changeToNecessaryNameKey(String key) {
		boolean already = false;
		try {
			// getExtension gives back "" when there is no dot, so "readme-1" becomes "readme"; the
			// catch only covers substring bounds errors.
			String ex = getExtension(key);
			key = stripExtension(key);
			// Only suffixes numbered 0 to 5 are recognised, and the already flag lets at most one
			// suffix be removed per name, so "a-1-2" becomes "a-1" and never "a".
			for (int i = 0; i <= 5; ++i) {
				if (key.endsWith("-copy(" + i + ")") && already == false) {
					// Every removal length has to equal the suffix length: "-copy(3)" and
					// "_copy(3)" are 8 characters, which is nameEndsLength[5].
					key = delEnds(key, nameEndsLength[5]);
					already = true;
				}
				if (key.endsWith(" - copy (" + i + ")") && already == false) {
					// " - copy (3)" is 11 characters, which is nameEndsLength[6].
					key = delEnds(key, nameEndsLength[6]);
					already = true;
				}
				if (key.endsWith("_copy(" + i + ")") && already == false) {
					key = delEnds(key, nameEndsLength[5]);
					already = true;
				}
				if (key.endsWith("-" + i) && already == false) {
					key = delEnds(key, nameEndsLength[0]);
					already = true;
				}
				if (key.endsWith("_" + i) && already == false) {
					key = delEnds(key, nameEndsLength[0]);
					already = true;
				}
				if (key.endsWith(" (" + i + ")") && already == false) {
					// " (3)" is 4 characters (nameEndsLength[2]); this check has to run before
					// "(i)" or a leading space would stay on the key.
					key = delEnds(key, nameEndsLength[2]);
					already = true;
				}
				if (key.endsWith("(" + i + ")") && already == false) {
					key = delEnds(key, nameEndsLength[1]);
					already = true;
				}
				if (key.endsWith(" - " + i) && already == false) {
					// " - 3" is 4 characters (nameEndsLength[2]), so "a - 3" becomes "a".
					key = delEnds(key, nameEndsLength[2]);
					already = true;
				}
			}
			// Bare "_copy" and "-copy" are 5 characters (nameEndsLength[3]); " - copy" is 7
			// characters (nameEndsLength[4]).
			if (key.endsWith("_copy") && already == false) {
		        key = delEnds(key, nameEndsLength[3]);
		        already = true;
			}
			if (key.endsWith("-copy") && already == false) {
		        key = delEnds(key, nameEndsLength[3]);
		        already = true;
			}
			if (key.endsWith(" - copy") && already == false) {
		        key = delEnds(key, nameEndsLength[4]);
			}
			return (key + ex);
		} catch (StringIndexOutOfBoundsException ex) {
			return key;
		}
	}
	
	static String stripExtension (String str) {
        // Handle null case specially.

        if (str == null) return null;

        // Get position of last '.'.

        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.

        if (pos == -1) return str;

        // Otherwise return the string, up to the dot.

        return str.substring(0, pos);
    }
	
	/**
	 * Lower-casing only the extension means "A.TXT" and "A.txt" share a key, but the base names
	 * are still compared case-sensitively.
	 */
	static String getExtension (String str) {
        // Handle null case specially.

        if (str == null) return null;

        // Get position of last '.'.

        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' there is no extension.

        if (pos == -1) return "";

        // Otherwise return the lower-cased rest of the string, from the dot on.

        return str.substring(pos, str.length()).toLowerCase();
    }
	
	static String delEnds(String key, int num) {
		return (key.substring(0, key.length() - num));
	}

	private static String caseMimeType(Integer mimeType) {
		String realMime = null;
		// Unboxing throws NullPointerException when mimeTypeChoice is null.
		switch (mimeType) {
			case 1:
				realMime = "text";
				notAll = true;
				break;
			case 2:
				realMime = "audio";
				notAll = true;
				break;
			case 3:
				realMime = "video";
				notAll = true; 
				break;
			case 4:
				realMime = "image";
				notAll = true;
				break;
			case 5:
				realMime = "application";
				notAll = true;
				break;
			case 6:
				realMime = "all";
				notAll = false;
				break;
		}
		return realMime;
	}
	
	public static String getMimeType(File file) throws IOException {
		String returnValue = "";
		try {
			String mime = null;
			String extension = null;
		    
		    extension = file.getName();
		    if (extension.contains("#")) {
		    	extension = extension.replace("#", "");
		    }
		    // The type is looked up from the file name alone; "#" is removed first so the lookup
		    // sees the real extension.
		    mime = URLConnection.getFileNameMap().getContentTypeFor(extension);
		    if (mime == null)
		    	return "unknow";
		    // Office and PDF types are mapped into the "text" category so that they match choice
		    // 1.
		    if (mime.contains("msword")) {
		    	mime = "text";
		    }  
		    if (mime.contains("pdf")) {
		    	mime = "text";
		    } 
		    if (mime.contains("vnd.ms-excel")) {
		    	mime = "text";
		    } 
		    if(mime.contains("vnd.openxmlformats-officedocument.wordprocessingml.document")){
		    	mime = "text";
		    } 
		    if (mime.contains("pdf")) {
		    	mime = "text";
		    } 
		    if(mime.contains("vnd.openxmlformats-officedocument.spreadsheetml.sheet")){
		    	mime = "text";
		    } 
		    returnValue = mime;
		} catch (StringIndexOutOfBoundsException error) {
			Log.e(TAG,"ERROR");
			returnValue = null;
		}
	    return returnValue;
	}
	
}
