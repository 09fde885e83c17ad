/*
 * Locates a configuration file by name and returns it as a UTF-8 reader, a raw input stream, a
 * path string or a URL. Each lookup tries fixed folders under the working directory first, then
 * the same folders under the classpath root directory, and finally the context class loader. It
 * returns null when nothing is found or opening fails. The reader and stream methods keep the
 * streams they open in instance fields, which close() later releases, so use is open, read, close.
 * Sharing one instance between threads would mix up those fields.
 */
package com.ai.sso.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigInfo {	
	
	protected final Log log = LogFactory.getLog(getClass().getName());
	/**
	 * Streams from the latest getFileBufferStream or getFileStream call; every call overwrites
	 * them, so close() reaches only the streams of the last lookup and should run before the next
	 * one.
	 */
	private BufferedReader reader = null;
	private FileInputStream fi = null;
	private InputStream is  = null;
	
	/**
	 * Candidates in order for app.properties: ./config/app.properties, then app.properties,
	 * properties/app.properties and config/properties/app.properties under the working directory,
	 * then the same four under the classpath root, then the class loader resource; the first
	 * existing file wins, so a copy in ./config hides one on the classpath.
	 */
	public Reader getFileBufferStream(String filename){
		String fn = CommonBaseUtil.StringAppend("./config/",filename);
		log.debug("read file= "+fn);
		File fl = new File(fn);
		String path = "./";
		if(!fl.exists()){
			// The doubled separators built here, such as .// or .///properties/, still name the
			// working directory, since File normalizes repeated separators.
			fn = CommonBaseUtil.StringAppend("./",File.separator, filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			fn = CommonBaseUtil.StringAppend(path,File.separator,"/properties/",filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			fn = CommonBaseUtil.StringAppend(path,File.separator,"/config/properties/",filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			// not found under the working directory: search the classpath
			if(ConfigInfo.class.getResource("/") == null){
				// With no classpath root URL there is no folder to search, so only the context
				// class loader is asked, by bare name; a missing loader or resource gives null.
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();  
				if (classloader == null){
					return null;
				}
				is = classloader.getResourceAsStream(filename);
				if(is == null){
					return null;
				}
				try {
					reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					return null;
				}
				return reader;
			}
			// The root URL's path keeps any percent-encoding, so a folder name with spaces makes
			// every File check below fail and the class loader branch decides.
			path = ConfigInfo.class.getResource("/").getPath();
			log.debug("getResource = "+path);
			File file = new File(CommonBaseUtil.StringAppend(path,File.separator,filename));
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/config/",filename));
			}
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/properties/",filename));
			}
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/config/properties/",filename));
			}
			if(file.exists()){
				fn = file.getPath();
				try {
					fi = new FileInputStream(fn);
					reader = new BufferedReader(new InputStreamReader(fi,"UTF-8"));
					return reader;
				} catch (FileNotFoundException e) {
					fi = null;
				} catch (UnsupportedEncodingException e) {
					fi = null;
				}
				// Reached only if the file was found but could not be opened; the class loader is
				// not tried then.
				return null;
			}
			else{
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();  
				if (classloader == null){
					return null;
				}
				is = classloader.getResourceAsStream(filename);
				if(is == null){
					return null;
				}
				try {
					reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					return null;
				}
				return reader;
			}
		}
		else
			log.debug("File = "+fn);
		fi = null;
		try {
			fi = new FileInputStream(fn);
			reader = new BufferedReader(new InputStreamReader(fi,"UTF-8"));
			return reader;
		} catch (FileNotFoundException e) {
			fi = null;
		} catch (UnsupportedEncodingException e) {
			fi = null;
		}
		return null;
	}
	
	/**
	 * Releases whatever streams the fields hold, swallowing each IOException so one failed close
	 * does not stop the others; the fields are not cleared afterwards.
	 */
	public void close(){
		try {
			if(is!=null)
				is.close();
		} catch (IOException e) {}
		try {
			if(fi!=null)
				fi.close();
		} catch (IOException e) {}
		try {
			if(reader!=null)
				reader.close();
		} catch (IOException e) {}
	}

	/**
	 * Narrower search than the other methods: only ./config under the working directory, then the
	 * classpath root itself, then the class loader; when the classpath root is unknown it returns
	 * null at once without asking the class loader.
	 */
	public String getFilePath(String filename){
		String fn = CommonBaseUtil.StringAppend("./config/",filename);
		log.debug("read file= "+fn);
		File fl = new File(fn);
		if(!fl.exists()){
			if(ConfigInfo.class.getResource("/") == null){
				log.debug("ConfigRead.class.getResource(\"/\")==null");
				return null;
			}
			String path = ConfigInfo.class.getResource("/").getPath();
			log.debug("getResource = "+path);
			File file = new File(CommonBaseUtil.StringAppend(path,File.separator,filename));
			if(file.exists()){
				fn = file.getPath();
			}
			else{
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();  
				if (classloader == null){
					return null;
				}
				URL fileUrl = classloader.getResource(filename);
				if(fileUrl == null){
					return null;
				}
				// A resource URL path may still be percent-encoded and, for a resource inside a
				// jar, is not a plain file path.
				fn = fileUrl.getPath();
			}
		}
		else{
			log.debug("File = "+fn);
			// Only this branch is made absolute; the classpath branches return the path as built
			// from the root URL.
			fn = fl.getAbsolutePath();
		}
		
		return fn;
	}
	
	/**
	 * Same search order as getFileBufferStream, but it returns raw bytes without decoding; a class
	 * loader miss returns null, and the returned stream is also kept in fi or is for close().
	 */
	public InputStream getFileStream(String filename){
		String fn = CommonBaseUtil.StringAppend("./config/",filename);
		log.debug("read file= "+fn);
		File fl = new File(fn);
		String path = "./";
		if(!fl.exists()){
			fn = CommonBaseUtil.StringAppend("./",File.separator, filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			fn = CommonBaseUtil.StringAppend(path,File.separator,"/properties/",filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			fn = CommonBaseUtil.StringAppend(path,File.separator,"/config/properties/",filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			// not found under the working directory: search the classpath
			if(ConfigInfo.class.getResource("/") == null){
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();  
				if (classloader == null){
					return null;
				}
				is = classloader.getResourceAsStream(filename);
				return is;
			}
			path = ConfigInfo.class.getResource("/").getPath();
			log.debug("getResource = "+path);
			File file = new File(CommonBaseUtil.StringAppend(path,File.separator,filename));
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/config/",filename));
			}
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/properties/",filename));
			}
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/config/properties/",filename));
			}
			if(file.exists()){
				fn = file.getPath();
				try {
					fi = new FileInputStream(fn);
					return fi;
				} catch (FileNotFoundException e) {
					fi = null;
				}
				return null;
			}
			else{
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();  
				if (classloader == null){
					return null;
				}
				is = classloader.getResourceAsStream(filename);
				return is;
			}
		}
		fi = null;
		try {
			fi = new FileInputStream(fn);
			return fi;
		} catch (FileNotFoundException e) {
			fi = null;
			return null;
		}
	}
	
	/**
	 * Same search order again, but nothing is opened, so close() is not needed; file hits become
	 * file: URLs and class loader hits are returned as the loader reports them.
	 */
	public URL getUrl(String filename){
		String fn = CommonBaseUtil.StringAppend("./config/",filename);
		log.debug("read file= "+fn);
		File fl = new File(fn);
		String path = "./";
		if(!fl.exists()){
			fn = CommonBaseUtil.StringAppend("./",File.separator, filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			fn = CommonBaseUtil.StringAppend(path,File.separator,"/properties/",filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			fn = CommonBaseUtil.StringAppend(path,File.separator,"/config/properties/",filename);
			fl = new File(fn);
		}
		if(!fl.exists()){
			// not found under the working directory: search the classpath
			if(ConfigInfo.class.getResource("/") == null){
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();  
				if (classloader == null){
					return null;
				}
				return classloader.getResource(filename);
			}
			path = ConfigInfo.class.getResource("/").getPath();
			File file = new File(CommonBaseUtil.StringAppend(path,File.separator,filename));
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/config/",filename));
			}
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/properties/",filename));
			}
			if(!file.exists()){
				file = new File(CommonBaseUtil.StringAppend(path,File.separator,"/config/properties/",filename));
			}
			if(file.exists()){
				fn = file.getPath();
				try {
					return new File(fn).toURI().toURL();
				} catch (MalformedURLException e) {
					return null;
				}
			}
			else{
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();  
				if (classloader == null){
					return null;
				}
				return classloader.getResource(filename);
			}
		}
		try {
			return fl.toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
