/*
 * Builds a second Resources table over a main.jar package found through a class loader, then sends
 * each resource id to that table or to the application's own resources by testing high bits of the
 * id. A static init runs on each public entry point but does its work only once, caching both
 * tables and the latest Context in static fields. getIdentifier clears the top two bits of ids it
 * resolves from the application resources. getDrawable and getColor set bit 0x40000000 again
 * before looking those ids up there.
 */
package com.zenlalio.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarFile;

public class PluginResources extends Resources {
    private static final String TAG = "PlatformResources";
    private static final String MAINJAR_TAG = "AndroidManifest.xml";

    /**
     * Application-context resources. They are assigned before the jar lookup that can fail, so
     * they stay cached even when building mainres throws.
     */
    private static Resources apkres;
    
    private static String mPkgName;

    private static Context mContext;
    
    private static Resources mainres;
    
    private static boolean DEBUG = false;

    private static synchronized void init(Context context)
    {
    	// Refreshed on every call, even after initialisation, so later fallbacks use the most
    	// recent Context.
    	mContext = context;
        // Either cached table marks initialisation as done, so the jar search runs at most once
        // while these statics hold a value.
        if (apkres != null || mainres != null)
        {
            return;
        }
        apkres = context.getApplicationContext().getResources();
        try
        {
        	ClassLoader cl = Class.forName("com.zenlalio.yljt.ifv25zb03qjqy").getClassLoader();
        	// Every AndroidManifest.xml visible to that loader is a candidate. When the
        	// enumeration is empty, a single getResource result is wrapped so the loop below still
        	// applies.
        	Enumeration<URL> xmls = cl.getResources(MAINJAR_TAG);
        	String apkname = null;
        	if(xmls == null || !xmls.hasMoreElements())
        	{
        		URL url = cl.getResource(MAINJAR_TAG); 
        		if(url != null)
        		{
        			ArrayList<URL> urls = new ArrayList<URL>();
        			urls.add(url);
        			xmls = Collections.enumeration(urls);
        		}
        	}
        	while(xmls.hasMoreElements())
        	{
        		URL url = xmls.nextElement();
        		if(url == null)
        		{
        			continue;
        		}
        		try
        		{
        			// Only jar-backed URLs cast to JarURLConnection. Any other URL, or any I/O
        			// failure, throws, and that entry is skipped.
        			JarURLConnection uc = (JarURLConnection)url.openConnection();
        			uc.getJarEntry();
	        		JarFile jar = uc.getJarFile();
	        		String jarname = jar.getName();
	        		// The first jar whose path ends in main.jar is chosen, and the search stops
	        		// there.
	        		if(jarname.endsWith("main.jar")){
	        			apkname = jarname;
	        			break;
	        		}
        		}
        		catch(Exception e)
        		{
        			continue;
        		}
        	}

            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkname, PackageManager.GET_ACTIVITIES);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            String packagename = appInfo.packageName;
            // AssetManager's constructor and addAssetPath are not in the public SDK, so both are
            // reached by reflection. The new table reuses the application's display metrics and
            // configuration.
            AssetManager mainAssetManager = (AssetManager)AssetManager.class.newInstance();
            Method addAssetPathMethod = mainAssetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPathMethod.invoke(mainAssetManager, apkname);
            mainres = new PluginResources(packagename, mainAssetManager, apkres.getDisplayMetrics(), apkres.getConfiguration());
        }        
        catch (Exception e)
        {
            // A failure is only printed. Callers are not told, and mainres stays null.
            e.printStackTrace();
        }
    }

    public static Resources getMainResources(Context context)
    {
        // Returns apkres, the application-context table. The exception fires only if that table is
        // still null after init.
        init(context);
        if(apkres == null)
        {
            throw new RuntimeException("PlatformResources not inited1");
        }
        return apkres;
    }

    public static Resources getApkResources(Context context)
    {
        init(context);
        if(apkres == null)
        {
            throw new RuntimeException("PlatformResources not inited2");
        }
        return apkres;
    }

    @Override
    public Drawable getDrawable(int id)
    {
        // Ids that isMain accepts are served by this table. Others are looked up in the
        // application resources after calculateId restores bit 0x40000000; for example, 0x3f010001
        // becomes 0x7f010001.
        if (isMain(id))
        {
            return super.getDrawable(id);
        }
        else
        {
            return getApkResources(mContext).getDrawable(calculateId(id));
        }

    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage){
    	
    	// The first lookup always uses the jar's package name from mPkgName, whatever defPackage
    	// is.
    	int id = super.getIdentifier(name, defType, mPkgName);
    	if(id > 0){
    		return id;
    	}
    	
		// The mask clears the top two bits so the id later reads as not main. For example,
		// 0x7f010001 from the application becomes 0x3f010001, which getDrawable and getColor map
		// back. A name found in neither table yields 0.
		return getApkResources(mContext).getIdentifier(name, defType, defPackage) & 0x3fffffff;
    }
    
    @Override
    public CharSequence getText(int id) throws NotFoundException
    {
    	
    	return super.getText(id);
    }

    @Override
    public int getColor(int id) throws NotFoundException
    {
        if (isMain(id))
        {
            return super.getColor(id);
        }
        else
        {
            return getApkResources(mContext).getColor(calculateId(id));
        }
    }
    
    private PluginResources(String locateapkpkgname, AssetManager assets, DisplayMetrics metrics, Configuration config)
    {
        super(assets, metrics, config);
        // mPkgName is static, so each construction sets the package name that every instance uses.
        mPkgName = locateapkpkgname;
    }

    // 系统资源或带0x40000000标记的资源由本对象解析
    private boolean isMain(int id)
    {
        if (isSystemResource(id))
        {
            return true;
        }
        // Outside the system range, an id belongs here only when bit 0x40000000 is set: 0x7f010001
        // qualifies, while 0x3f010001 does not.
        return (id & 0x40000000) > 0;
    }

    private int calculateId(int id)
    {
        return id | 0x40000000;
    }

    private boolean isSystemResource(int id)
    {
        // An id counts as system when bits 0x40000000, 0x20000000 and 0x10000000 are all clear, so
        // an id such as 0x01080000 is handled by this table.
        return ((0x40000000 & id) == 0) && ((0x20000000 & id) == 0)
                && ((0x10000000 & id) == 0);
    }
}
