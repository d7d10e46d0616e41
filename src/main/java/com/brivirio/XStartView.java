/*
 * Startup surface view that prepares game resources on a background thread and then loads the
 * native library. When the view first gets a size, it builds a progress dialog and starts two
 * threads: one runs the install steps, the other reposts the surface about every 100 ms. The
 * install thread copies assets to an external storage directory when the bundled version number is
 * newer, unpacks assets.zip there, then unpacks and loads the native library. It touches the
 * dialog only through messages to a Handler, which updates the dialog and finally stops the view.
 */
package com.brivirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.talletra.XChannelMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class XStartView extends XBaseView implements Runnable, SurfaceHolder.Callback
{
	/**
	 * Message codes for the handler; worker code posts these instead of touching the dialog
	 * itself.
	 */
	private static final int HANDLER_EXIT  = 2;
	private static final int HANDLER_OPEN_PROGRESS_DLG = 3;
	private static final int HANDLER_CHANGE_PROGRESS_DLG = 4;
	private static final int HANDLER_CLOSE_PROGRESS_DLG = 5;
	private Thread startThread = null;
	private Handler handler = null;
	private Thread viewThread = null;
	private SurfaceHolder mSurfaceHolder = null;
	
	/**
	 * Time of the last progress message, reset to 0 before each file so the first chunk of every
	 * file reports at once, since any current time minus 0 exceeds 1000.
	 */
	private static long preTime = 0;
	
	private ProgressDialog progressDialog = null;
	
	public XStartView(Context context) 
	{
		super(context);
		mSurfaceHolder = getHolder();       
		mSurfaceHolder.addCallback(this);
		// Built in the constructor, so it runs messages on the looper of the thread that
		// constructs the view.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_EXIT:
				{
					progressDialog.dismiss();
					onStop();
				}
				break;
				case HANDLER_OPEN_PROGRESS_DLG:
				{
					progressDialog.show();
				}
					break;
				case HANDLER_CHANGE_PROGRESS_DLG:
				{
					// arg2 carries the total and arg1 the current count, as packed by
					// changeProgressDialog; max is set first so a count above the old max is not
					// clamped, and a null obj keeps the earlier text.
					progressDialog.setMax(msg.arg2);
					progressDialog.setProgress(msg.arg1);
					String info = (String)msg.obj;
					if (info != null) {
						progressDialog.setMessage(info);
					}
				}
					break;
				case HANDLER_CLOSE_PROGRESS_DLG:
				{
					progressDialog.hide();
				}
					break;
				}
			}
		};
		// Not started here; onSizeChanged starts it, and the controller must already be set
		// because the dialog uses it as its context.
		startThread = new Thread(this);
				
		viewThread = new Thread(new Runnable() {
			public void run()
			{
				// An interrupt caught during sleep is re-raised on the thread so the loop test
				// sees it after one last paint.
				while (!Thread.currentThread().isInterrupted()) 
				{
					try{Thread.sleep(100);}
					catch (InterruptedException e) 
					{
						Thread.currentThread().interrupt();
					}
					onPaint();
				}
			}
		});
	}	
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Acts only while the install thread is not running, so size changes during the install do
		// not rebuild the dialog.
		if( !startThread.isAlive() )
		{
            //创建ProgressDialog对象
			progressDialog = new ProgressDialog(controller);
			// 设置进度条风格，风格为水平进度条
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 设置ProgressDialog 标题
			progressDialog.setTitle("首次进入游戏，正在解压资源，请稍候30秒……");
			//设置ProgressDialog 是否可以按退回按键取消
			progressDialog.setCancelable(false);
			//设置ProgressDialog 的进度条是否不明确
			progressDialog.setIndeterminate(false);
			// 设置ProgressDialog 提示信息
			progressDialog.setMessage("初始化资源");
			startThread.start();
			viewThread.start();
		}
	}
	
	public void surfaceCreated(SurfaceHolder holder)
	{
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
	
	/**
	 * Install steps on the background thread: version-checked asset copy, unpacking assets.zip and
	 * deleting it even if unpacking failed, native library load, then the close and exit messages;
	 * unpack and load failures are printed and do not end the sequence.
	 */
	public void run()
	{	
		openProgressDialog();
		
		// The folder name comes from the channel capability and is XDevil when none is registered.
		String app_path = XfactoryActivity.getSDPath() + "/" + XChannelMgr.getXDevilSdCardPath();
		install_res( app_path );
		File file = new File(app_path + "/assets.zip");
		try {
			upZipFile(file , app_path);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		file.delete();
		try
		{
			loadNativeLibrary( app_path );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		closeProgressDialog();		
		// Sent after the close message through the same handler, so it is handled after it.
		handler.sendEmptyMessage(HANDLER_EXIT);
	}
	
	/**
	 * Runs on the handler's thread after the exit message: asks the install thread to stop,
	 * printing any exception, then interrupts the repaint thread and waits for it before the base
	 * class notifies the controller.
	 */
	public void onStop()
	{
		//等待线程结束.
			try{
				startThread.stop();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			try
			{
				viewThread.interrupt();
				viewThread.join();
			}
			catch( InterruptedException e)
			{
				e.printStackTrace();
			}
		
		super.onStop();
	}
	
	//绘图操作
	protected void onPaint()
	{
		// Locks and posts the canvas without drawing; a null canvas, returned when the surface is
		// not ready, is skipped.
		Canvas canvas = mSurfaceHolder.lockCanvas();
		if (canvas!=null)
		{
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	protected void openProgressDialog()
	{
		handler.sendEmptyMessage(HANDLER_OPEN_PROGRESS_DLG);
	}
	
	/**
	 * Callable from any thread; the values travel in a Message and reach the dialog on the
	 * handler's thread.
	 */
	protected void changeProgressDialog( int cur, int total, String str)
	{
		Message msg = new Message();
		msg.what = HANDLER_CHANGE_PROGRESS_DLG;
		msg.arg1 = cur;
		msg.arg2 = total;
		msg.obj = str;
		handler.sendMessage(msg);
	}
	
	protected void closeProgressDialog()
	{
		handler.sendEmptyMessage(HANDLER_CLOSE_PROGRESS_DLG);
	}

		/**
		 * A missing storage version file counts as 0, so a first run copies whenever the bundled
		 * version is positive.
		 */
		public void install_res(String app_path)
		{
			//安装目录不存在则创建
			File sd_root = new File(app_path);
			if (!sd_root.exists())
			{
				boolean flag = sd_root.mkdirs();
				if (!flag)
				{
					Log.d("XLogJava","creat dir error");
				}
			}

			//获取apk中的版本号文件版本号
			int apk_ver = get_apk_version();

			//判断sd卡里的客户端版本号文件，判断是否是需要更新的版本
			int ver = get_version(app_path);
			//客户端版本低于apk中的版本时执行更新操作
			if (ver < apk_ver)
			{
				//复制asset中所有数据到sd卡安装目录中
				copyAssetsToAppFile( app_path);
			}
		}

		/**
		 * assets文件中释放数据到sdcard中
		 */
		public void copyAssetsToAppFile(String path)
		{
			String[] assets_files_list = null;
			try 
			{
				// Lists only the top level of the assets; a failed listing ends the copy without
				// copying anything.
				assets_files_list = this.getResources().getAssets().list("");
			} 
			catch (IOException e) 
			{
				return;
			}
		
			for ( int i = 0; i < assets_files_list.length; i++)
			{
				String one_item_name = assets_files_list[i];
				int pos = one_item_name.indexOf(".");
				// Names without a dot are taken as folders: a matching directory is made and only
				// their direct children are copied, so deeper nesting is not walked.
				if(pos<0)//此时为文件夹名字
				{
					//如果不存在则在path下创建一个
					File creatdir = new File(path + "/" + one_item_name);
					if (!creatdir.exists())
					{
						boolean flag = creatdir.mkdirs();
						if (!flag)
						{
							Log.d("XLogJava","creat dir error");
						}
					}
					
					//在这个下面处理所有的文件。
					String[] assert_files_list = null;
					try
					{
						assert_files_list = this.getResources().getAssets().list(one_item_name);

						for(int j=0;j<assert_files_list.length;j++)
						{
							String one_file_name = assert_files_list[j];
							// The asset path joins folder and child name, while the destination is
							// that folder's directory under path.
							copyAssetsToAppFile( one_file_name, path+"/"+one_item_name, one_item_name+"/"+one_file_name);
						}
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				else//此时为文件名字
				{
					copyAssetsToAppFile( one_item_name, path, one_item_name);
				}
			}
		}
		
		
		/**
		 * assets文件中释放数据到sdcard中
		 * @param file_name 文件的名字(单纯的文件名)，不带路径
		 * @param app_path 在sdcard中的目的路径名称
		 * @param assets_file assets中的路径名称
		 */
		public void copyAssetsToAppFile(String file_name, String app_path,String assets_file)
		{
		    // available() serves as the file length, both for the 1 MB test and as the progress
		    // total.
		    final int KMaxFileByte = 1024*1024;
		    try {
		    	String one_file_name = file_name ;
				InputStream is = this.getResources().getAssets().open(assets_file);
				//对于超过1M的文件，去掉".jpg"后缀作为文件名字，没有该后缀则不复制。
				if(is.available()>KMaxFileByte)
				{
					// Example: a 2 MB asset named xdevil.zip.jpg has .jpg at index 10, so it is
					// written as xdevil.zip; a large asset whose name lacks .jpg or starts with it
					// is not copied.
					String sub_string = ".jpg";
					int end_pos = one_file_name.indexOf(sub_string);
					if (end_pos<=0)
					{
						return;
					}
					else
					{
						one_file_name = one_file_name.substring(0,end_pos);
					}
				}
				
				File outFile = new File(app_path, one_file_name);
				// An existing output file is deleted and recreated before being written.
				if (outFile.exists()) 
				{
					outFile.delete();
					outFile.createNewFile();
				}
				OutputStream out = new FileOutputStream(outFile);
				int fileLengh = is.available();
				int ReadByte = 0;
				
				preTime = 0;
				
				// Copies in BUFF_SIZE chunks, sending progress at most about once a second.
				byte buf[]=new byte[BUFF_SIZE];
				int getByte=is.read(buf);
				while(getByte>0)
				{
					out.write(buf, 0, getByte);
					ReadByte+=getByte;
					//处理实时进度
					getByte=is.read(buf);
					
					long curTime = System.currentTimeMillis();
					if( (curTime - preTime) > 1000 )
					{
						changeProgressDialog(ReadByte, fileLengh, "正在复制:"+one_file_name);
						preTime = curTime;
					}
				}
				// The final update shows the file as complete even when no timed update fired.
				changeProgressDialog(fileLengh, fileLengh, "正在复制:"+one_file_name);
				is.close();
				out.close();
				try 
				{
					Thread.sleep(100);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
		    } catch (IOException e) 
			{
		    	e.printStackTrace();
		    }
		}

		/**
		 * 在sdcard中获取是客户端版本号 直接从游戏指定目录下读取存放的客户端版本号
		 */
		int get_version(String file_path)
		{
			String str_ver;
			// Reads the whole xdevil.fv file as text and parses the trimmed content as a decimal
			// integer; a missing or empty file gives 0, and non-numeric content throws
			// NumberFormatException.
			File client_ver_data = new File(file_path+"/xdevil.fv");
			int version = 0;
			if(client_ver_data.exists())
			{
				FileInputStream infile=null;
				try
				{
					infile=new FileInputStream(client_ver_data);
				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();
				}
				int temp_len=(int)client_ver_data.length();
				byte[] filebyte = new byte[temp_len];

				try
				{
					infile.read(filebyte);
					infile.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				if(temp_len!=0)
				{
					str_ver = new String(filebyte);
					version = Integer.parseInt(str_ver.trim());
				}
			}
			return version;
		}

		/**
		 * 获取apk中版本号
		 */
		int get_apk_version()
		{
			// Same format as the storage copy but read from the bundled asset, with available() as
			// its length; an empty asset gives 0.
			InputStream is = null;
			try{
				is = this.getResources().getAssets().open("xdevil.fv");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			String str_ver;
			byte[] tmp_buffer = null;
			int len=0;
			try
			{
				len=is.available();
				tmp_buffer = new byte[len];
				is.read(tmp_buffer);
				is.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			int version = 0;
			if(len!=0)
			{
				str_ver = new String(tmp_buffer);
				version = Integer.parseInt(str_ver.trim());
			}
			return version;
		}

		
		/**
		 * Marker in the app's private files directory, written before the library copy and deleted
		 * after it; finding it at the next load discards the private library copy.
		 */
		private final String updateFlagFileName = "xdevil.update";
		 
		/**
		 * Chunk size for asset copies and unpacking.
		 */
		private int BUFF_SIZE = 1024;
		
		/**
		 * Unpacks every entry under folderPath, replacing existing files and creating missing
		 * parent directories, with the same timed progress as the asset copy.
		 */
		private void upZipFile(File zipFile,String folderPath)throws ZipException,IOException {

			File desDir =new File(folderPath);
			if(!desDir.exists()){
				desDir.mkdirs();
			}
			// The trailing separator makes the prefix test exact: with prefix /sd/XDevil/, a path
			// such as /sd/XDevilX/a does not count as inside.
			String desPath = desDir.getCanonicalPath() + File.separator;
			ZipFile zf=new ZipFile(zipFile);
			for(Enumeration<?> entries=zf.entries();entries.hasMoreElements();){
				ZipEntry entry = (ZipEntry)entries.nextElement();
				InputStream in = zf.getInputStream(entry);	
				String str = folderPath + File.separator+entry.getName();
				// Converts the path's characters back to ISO-8859-1 bytes and decodes those bytes
				// as GB2312.
				str = new String(str.getBytes("8859_1"), "GB2312");
				File desFile = new File(str);
				//跳过名字指向解压目录之外的条目
				if (!desFile.getCanonicalPath().startsWith(desPath))
				{
					continue;
				}
				
				if (desFile.exists())
				{
					desFile.delete();
				}
				
				File fileParentDir = desFile.getParentFile();
				if(!fileParentDir.exists()){
					fileParentDir.mkdirs();
				}
				// Directory entries only create the directory; file entries are streamed to disk
				// in chunks.
				if (entry.isDirectory()) {
					desFile.mkdir();
				} else {
					desFile.createNewFile();
					
					OutputStream out=new FileOutputStream(desFile);
					byte buffer[]=new byte[BUFF_SIZE];
					int realLength;
					
					int ReadByte = 0;
					// available() on the entry stream is used as the progress total.
					int fileLengh = in.available(); 
					preTime = 0;
					
					realLength= in.read(buffer);
					while( realLength > 0 )
					{	
						out.write(buffer, 0, realLength);
						ReadByte+=realLength;
						realLength= in.read(buffer);
						
						long curTime = System.currentTimeMillis();
						if( (curTime - preTime) > 1000 )
						{
							changeProgressDialog(ReadByte, fileLengh, "正在解压:"+desFile.getName());
							preTime = curTime;
						}
					}
					
					changeProgressDialog(fileLengh, fileLengh, "正在解压:"+desFile.getName());
					in.close();
					out.close();
					try 
					{
						Thread.sleep(100);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	
		/**
		 * Copies src into the controller's private files under the given name in 2 MB chunks,
		 * overwriting any earlier file since MODE_PRIVATE does not append, and returns the elapsed
		 * milliseconds.
		 */
		public long copyFileToPhoneMemory(File src, String file)
			throws Exception {
			long time = System.currentTimeMillis();
			// 每次读写2MB数据
			int length = 2097152;
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = controller.openFileOutput(file,Context.MODE_PRIVATE);
			byte[] buffer = new byte[length];
			while (true)
			{
				int ins = in.read(buffer);
				if (ins == -1) {
					in.close();
					out.flush();
					out.close();
					return System.currentTimeMillis() - time;	
				} else
					out.write(buffer, 0, ins);
			}
		}
		
		/**
		 * Loads libplatform_android.so from the private files directory, after clearing an
		 * unfinished earlier copy and applying any pending xdevil.zip from the install directory.
		 */
		protected void loadNativeLibrary( String install_path ) throws Exception
		{
			ApplicationInfo info = controller.getApplicationInfo();
			String libName = "libplatform_android.so";
			String libPath = info.dataDir + "/files/" + libName;
			
			try
			{
				// Opening the flag succeeds only when an earlier copy never removed it; then the
				// library and the flag are both deleted, while a missing flag throws and is
				// ignored.
				FileInputStream flag = controller.openFileInput(updateFlagFileName);
				flag.close();
				controller.deleteFile(libName);
				controller.deleteFile(updateFlagFileName);
			}
			catch(Exception e)
			{	
			}
			
			updateNativeLibrary(install_path);
			
			try
			{
				// Probe: opening throws FileNotFoundException when no private library exists,
				// which leads to the fallback.
				controller.openFileInput(libName).close();
				System.load(libPath);
			}
			catch(FileNotFoundException e)
			{	
				// Fallback: copy the bundled archive out of the assets and retry; only an asset
				// over 1 MB is written as xdevil.zip, the name updateNativeLibrary looks for, and
				// a second failure propagates to run, which prints it.
				copyAssetsToAppFile("xdevil.zip.jpg", install_path, "xdevil.zip.jpg");		
				updateNativeLibrary(install_path);	
				controller.openFileInput(libName).close();
				System.load(libPath);
			}
		}
		
		/**
		 * Acts only if xdevil.zip is in the install directory: unpacks it there, deletes the
		 * archive and moves the unpacked library into private storage.
		 */
		protected void updateNativeLibrary( String install_path )
		{
			File zipFile = new File(install_path + "/xdevil.zip");
			if( zipFile.exists() )
			{
				try 
				{
					upZipFile(zipFile , install_path);
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				zipFile.delete();
				
				//copy动态库文件到data/data目录下，游戏运行时必须要在此目录下。
				String libName = "libplatform_android.so";
				File libFile = new File(install_path + "/" + libName);
				if( libFile.exists() )
				{
					//将最新的动态库copy到data/data目录中.				
					try 
			        {
			        	// The flag is written before the copy and removed after it, so it remains
			        	// if the process ends mid-copy and loadNativeLibrary then discards the
			        	// partial library.
			        	FileOutputStream fos = controller.openFileOutput(updateFlagFileName,Context.MODE_PRIVATE);
					    // Writes only the low byte of the current time; only the file's existence
					    // is ever checked.
					    fos.write((int)System.currentTimeMillis());  
					    fos.close();
						copyFileToPhoneMemory(libFile, libName);					
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						
						//某种原因没有copy成功，则删除，防止将动态库文件破坏.
						controller.deleteFile(libName);
					}
					
					controller.deleteFile(updateFlagFileName);
					
					// The unpacked copy on storage is removed whether or not the private copy
					// succeeded.
					libFile.delete();
				}
			}
		}
}
