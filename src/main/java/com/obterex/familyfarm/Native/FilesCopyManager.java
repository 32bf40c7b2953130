/*
 * Copies files out of the app's bundled assets into the file system, either directly or on a
 * background AsyncTask, and creates target directories along the way. unzipFilesToSdCard hands a
 * source asset path and a target path to a fresh task, whose background step calls copyFileOrDir.
 * That method walks the asset tree by recursion and sends each leaf to copyFile, which streams one
 * asset into a file. All asset access goes through the AssetManager of
 * FamilyFarm.sharedInstance(), so that instance must exist before any copy or listing runs.
 */
package com.obterex.familyfarm.Native;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.obterex.familyfarm.FamilyFarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;



public class FilesCopyManager 
{
	static final FilesCopyManager manager = new FilesCopyManager();
	
	public static final String GAME_PATH1 = "Resources.zip";
	
	/**
	 * Built from the platform data directory and ends in a slash, so a relative file name can be
	 * appended directly.
	 */
	public static final String GAME_PATH = Environment.getDataDirectory()+"/data/com.obterex.familyfarm/assets/Resources/";
		
	
	static int[] filesArray = new int[200];

	static String[] filePaths = null;
	
	static int index1 = 0;
	private static AsyncTask<String, Void, Boolean> newTask = null;
		       
	int index = 0;

	boolean isFirstPass = true;
	
	public static void createDirectory(String path)
	{
		System.out.println("Zuluu:: In CreateDirectory Function");
		String appFolderPath = path;
		// for a .png path, create its parent folder instead
		if(appFolderPath.toLowerCase().contains(".png"))
	    {
	    	String strPartArray[] = appFolderPath.split("/");
	    	String strTempPath = new String("");
	    	
	    	// Keeps every segment but the last, each with a trailing slash: "res/img/tree.png"
	    	// splits into [res, img, tree.png] and becomes "res/img/".
	    	for(int i = 0; i < strPartArray.length - 1; ++i)
	    	{
	    		strTempPath += strPartArray[i] + "/";
	    	}
	    	
	    	appFolderPath = strTempPath;
	    }
	    
	    File dir = new File(appFolderPath);
	    if (!dir.exists())
	    {
	      // A failed mkdirs is only logged, so callers get no signal that the directory is
	      // missing.
	      if (!dir.mkdirs()) {
	    	  Log.i("Zuluu::", "Zuluu:: could not create directoryyyyyy " + appFolderPath);
	      }
	    }
	}
	
	/**
	 * A new task is built on every call because an AsyncTask instance can be executed only once;
	 * this returns at once and the copy runs in the background with no completion callback.
	 */
	public static void unzipFilesToSdCard(String sourcePath,String targetPath)
	{
		newTask = getTask();
		newTask.execute(sourcePath,targetPath);
	}
	
	
	/**
	 * Returns false if any file in the subtree fails to copy or the listing throws, true
	 * otherwise.
	 */
	public static boolean copyFileOrDir(String path, String file)
	{
		AssetManager assetManager = FamilyFarm.sharedInstance().getAssets();
		String assets[] = null;
		try {
		    // A plain file lists zero entries, so an empty result is treated as a single file to
		    // copy.
		    assets = assetManager.list(path);
		    if (assets.length == 0) 
		    {
		        if(!copyFile(path, file))
		        {
		            return false;
		        }
		    } 
		    else 
		    {
		        File dir = new File(file);
		        if (!dir.exists())
		        {
		            Log.i("New Directory","Making Directory " + file);
		            dir.mkdirs();
		        }
		        
		        
		        // Failures are gathered here so one bad child does not stop its siblings from
		        // being copied.
		        boolean flag = true;
		        
		        for (int i = 0; i < assets.length; ++i) 
		        {
		        	String fullName = "";
		        	// An empty prefix means the asset root, so no leading slash is added: path ""
		        	// with child "Resources" gives "Resources", and path "Resources" with child
		        	// "a.png" gives "Resources/a.png".
		        	if(path.equals(""))
		        	{
		        		fullName = "";
		        	}
		        	else
		        	{
		        		fullName = path +"/";
		        	}
		            
		            
		        	String toFile = "";
		        	if(file.equals(""))
		        	{
		        		toFile = "";
		        	}
		        	else
		        	{
		        		toFile = file + "/";
		        	}
		        	
		            
		            
		            if(!copyFileOrDir(fullName + assets[i], toFile + assets[i]))
		            {
		            	flag = false;
		            }
		        }
		        return flag;
		        
		        
		    }
		} 
		catch (IOException ex) 
		{
		    Log.e("tag", "I/O Exception", ex);
		    return false;
		}

		return true;
	}
	
	public static void createDirectoryInSdCard(String path)
	{
	    String appFolderPath = path;
	    
	    File dir = new File(appFolderPath);
	    if (!dir.exists())
	    {
	      if (!dir.mkdirs()) {
	    	  Log.i("Zuluu::", "Zuluu:: could not create directoryyyyyy " + appFolderPath);
	      }
	    }
	}
	/**
	 * Returns false and logs on any exception, whether opening the asset, creating the file or
	 * writing.
	 */
	public static boolean copyFile(String filename, String file)
	{
	    AssetManager assetManager = FamilyFarm.sharedInstance().getAssets();

	    InputStream in = null;
	    OutputStream out = null;
	    try 
	    {
	        in = assetManager.open(filename);
	        
	        File outFile = new File(file);
	        File parentFile = outFile.getParentFile();
	        // getParentFile is null for a bare file name, and then no directory is created.
	        if(parentFile != null) {
	        	if (!parentFile.isDirectory()) {
	        		parentFile.mkdirs();
	        	}
	        }
	       
	        
	        out = new FileOutputStream(file);

	        // Copies in 1 MiB chunks; read returns -1 at end of stream, and only the bytes
	        // actually read are written.
	        byte[] buffer = new byte[1024 * 1024];
	        int read;
	        while ((read = in.read(buffer)) != -1) {
	          out.write(buffer, 0, read);
	        }
	        in.close();
	        in = null;
	        out.flush();
	        out.close();
	        out = null;
	    } 
	    catch (Exception e)
	    {
	        Log.e("tag", "Exception in copyFile() "+e.getMessage());
	        return false;
	    }  

	    return true;

	}
	
	
	public static void makeDirectory(String myDirectoryPath)
	{
		createDirectoryInSdCard(myDirectoryPath);
	}
	
	
	/**
	 * Returns the asset names directly under path, or null if listing throws.
	 */
	public static String[] fileNames(String path)
	{	
	    AssetManager assetManager = FamilyFarm.sharedInstance().getAssets();
		String[] myFileNames = null;
		try 
		{
			myFileNames = assetManager.list(path);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
			
		return myFileNames;
	}   	
	
	public static void dataReturned()
	{
	}
	
	private static AsyncTask<String, Void, Boolean> getTask()
	{

		return new AsyncTask<String, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(String... path)
			{
				// path[0]: asset source, path[1]: target path
				copyFileOrDir(path[0], path[1]);
				// The copy result is not passed on, so the task reports true whether or not
				// copyFileOrDir succeeded.
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
			}
		};
	}
	
	
}
