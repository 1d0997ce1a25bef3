/*
 * Groups the app's shared constants into nested holder classes: colour ints, date-entry labels,
 * field and panel sizes, resource-ID accessors, orientation codes and storage paths. Path is the
 * only part with behaviour. getDBPath and getPathForOthers each call setPath the first time their
 * folder is needed, and setPath fills the two static folder fields that both getters share.
 * setPath chooses the folders by the testBuild resource flag, and PATH_FOR_OTHER_FILES is built
 * when Path loads, so ADDApp.getTheApp() and its activity must be available before any Path member
 * is touched.
 */
package renvolia.mobile.app;

import android.graphics.Color;
import android.os.Environment;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.RenvoliaException;

import java.io.File;

import org.ixvidex.mcaavideo.R;

public class ADDConstants {

	/**
	 * Colours are Android packed ARGB ints. Color.rgb always gives an opaque colour, and the hex
	 * literals carry their own leading alpha byte.
	 */
	public static class COLOR {
	
		public static final int ROOTBGCOLOR = Color.rgb(0x77, 0x88, 0x99);
		public static final int POLLQUESTION_COLOR = Color.rgb(0x4C, 0x82, 0xB4);
		public static final int TextCOLOR = Color.rgb(0x00, 0x68, 0x8B);
		public static final int FORMLABELCOLOR = Color.rgb(0x00, 0x33, 0x66);
		public static final int POLLQUESION_LABEL_COLOR = Color.GRAY;
		/**
		 * Written as a raw 0xAARRGGBB literal; its leading FF byte makes it opaque like the
		 * Color.rgb values.
		 */
		public static final int BUTTONCOLOR = 0xFF0C4F99;
		public static final int BORDERCOLOR = Color.GRAY;
		public static final int BODYCOLOR = Color.BLACK;
		public static final int APPTITLECOLOR = Color.BLACK;
		public static final int APPTITLEBGCOLOR = Color.WHITE;
		public static final int APPFOOTERCOLOR = Color.WHITE;
		public static final int APPFOOTERBGCOLOR = Color.GRAY;
		public static final int COMPOSITETITLEBGCOLOR = Color.BLUE;
		public static final int COMPTITLECOLOR = Color.WHITE;
		public static final int ACTIONBODYCOLOR = Color.BLACK;
		public static final int AD_SEPARATOR_BG_COLOR = Color.GRAY;
		public static final int GRID_BG_COLOR = Color.BLACK;
		public static final int GRID_TEXT_COLOR = Color.WHITE;
		public static final int GRID_IMGBG_COLOR = Color.BLACK;
		public static final int ADS_BG_COLOR = Color.WHITE;
		
		public static class List {
			/**
			 * Holds exactly two entries, with Color.WHITE first, so any index other than 0 or 1
			 * throws ArrayIndexOutOfBoundsException.
			 */
			public static final int[] colors = new int[] { Color.WHITE,  0xFFE6ECF6 };
		}
	
	}

	/**
	 * Text markers for date and time entry: the AM and PM suffixes, a twelve-o'clock string and
	 * the hour count 12, plus three "Change ..." caption strings.
	 */
	public static class DateConstants {
		public static final String HRS = "";
		public static final String PM = "PM"; 
		public static final String AM = "AM";
		public static final String TWELVEPM = "12:00 PM";
		public static final int TWELVE	= 12;
		public static final String DATETIME = "Change Date Time";
		public static final String TIME = "Change Time";
		public static final String DATE = "Change Date";	
	}
	
	/**
	 * Field widths, line counts, font sizes and offsets, all as bare ints with no unit attached.
	 */
	public static class FieldSettings {
		
		public static final int TEXTVIEW_WIDTH = 220;
		
		public static final int PT_STRING_HT_LINES = 1;
		/**
		 * The minimum and maximum line counts are both 3, so a field that applies both is held at
		 * exactly three lines.
		 */
		public static final int PT_TEXT_MIN_LINES = 0x03;
		public static final int PT_TEXT_MAX_LINES = 0x03;
		public static final int ROW_NODE_DEFAULT_HT = 2;
		public static final int DEFAULTTEXT_HEIGHT = 14;
		
		public static final int BUTTON_WIDTH = 120;
		public static final int BUTTON_FONTSIZE = 18;
		public static final int LYT_HDR_FONTSIZE = 18;
		
		public static final int LISTCHECKBOX_WIDTH = 50;
		
		public static final int PAGERBUTTON_WIDTH = 40;
		public static final int PAGERBUTTON_HEIGHT = 30;
		public static final int TABMENU_HEIGHT = 30;
		
		public static class Margin {

			public static final int FIELD_BOTTOM = 13;
			public static final int LABEL_BOTTOM = 5;
			
		}
		
		public static final int POLLQUESTION_FONTSIZE = 16;
		
		/**
		 * This is a non-static inner class, yet WIDTH_REDUCTION_FACTOR can still be read as
		 * FieldSettings.Button.WIDTH_REDUCTION_FACTOR. A static final compile-time constant needs
		 * no enclosing instance, and the same holds for PANEL and SIZE.
		 */
		public class Button {
			public static final double WIDTH_REDUCTION_FACTOR = 0.33;
		}
		
		public static final int TESTSIZE_OFFSET = 6;
	}
	
	/**
	 * Panel layout sizes. The zero margins and zero separator height mean those gaps add no space
	 * wherever they are applied.
	 */
	public class PANEL {
		public static final int STD_MARGIN = 0;
		public static final int SEPARATOR_HEIGHT = 0;
		public static final int HEADER_HEIGHT = 40;
		public static final int HEADER_FOOTER_MARGIN = 0;
		public static final int MENU_HEIGHT = 50;
		public static final int FOOTER_HEIGHT = 16;
		public static final int FOOTER_FONTHEIGHT = 12;
		public static final int GOTO_HEIGHT = 50;
		public static final int ADS_HEIGHT = 40;
		public static final int FIELD_PADDING = 10;
		public static final int LYTHDR_HEIGHT = 32;
		public static final int NOTIF_ICONHEIGHT = 25;
		public static final int NOTIF_ICONWIDTH = 45;
	}

	public class DialogConstants {

	}
	
	public static class REASON {
		public static final int RESULT_CLOSE_ALL = 0x01;
	}

	public class SIZE {
		public static final int ADSHEIGHT = 27;
		public static final int MIN_LINES_HEIGHT = 3;
		public static final int MAX_LINES_HEIGHT = 100;
	}

	/**
	 * Each method returns the matching ID from the R class imported from org.ixvidex.mcaavideo.
	 * The rest of the app reads resource IDs through this one class instead of importing that R
	 * class, so renaming a resource means updating its method here.
	 */
	public static final class CustomR {

		public static final class id { 
			
			public static final int image_btn_search() {
				return R.id.image_btn_search;
			}
			
			public static final int search_editbox() {
				return R.id.search_editbox;
			}

			public static final int timepicker_input() {
				return R.id.timepicker_input;
			}

			public static final int ItemData() {
				return R.id.ItemData;
			}

			public static final int ListImage() {
				return R.id.ListImage;
			}


			public static final int ButtonNext() {
				return R.id.ButtonNext;
			}

			public static final int ButtonPrev() {
				return R.id.ButtonPrev;
			}

			public static final int TRPager() {
				return R.id.TRPager;
			}
			
			public static final int ItemLayout() {
				return R.id.ItemLayout;
			}
			
			public static final int MenuImage() {
				return R.id.MenuImage;
			}
			
			public static final int TextView01() {
				return R.id.TextView01;
			}
			
			public static final int decrement() {
				return R.id.decrement;
			}
			
			public static final int increment() {
				return R.id.increment;
			}
			
			public static final int TextViewNotification() {
				return R.id.TextViewNotification;
			}
			
			public static final int tabsText() {
				return R.id.tabsText;
			}

			public static final int homegridmenu () {
				return R.id.homegridmenu;
			}
			
			public static final int menuItemImage () {
				return R.id.menuItemImage;
			}
			 
			public static final int menuItemLabel () {
				return R.id.menuItemLabel;
			}
			
			public static class SettingsDialog {
				
				/**
				 * The method name is capitalised while the resource is R.id.explanation, which
				 * matters when searching for uses of either.
				 */
				public static final int Explanation() {
					return R.id.explanation;
				}

				public static final int autosyncButton() {
					return R.id.autosyncButton;
				}

				public static final int syncnowButton() {
					return R.id.syncnowButton;
				}

				public static final int cancelButton() {
					return R.id.cancelButton;
				}

				public static final int connectionButton() {
					return R.id.connectionButton;
				}
				     
			}

		}

		public static final class layout { 

			public static final int seachcontrol() {
				return R.layout.seachcontrol;
			}
	
			public static final int number_picker() {
				return R.layout.number_picker;
			}
	
			public static final int tabhost () {
				return R.layout.tabhost;
			}

			public static final int pager() {
				return R.layout.pager;
			}

			public static final int gridmenulayout() {
				return R.layout.gridmenulayout;
			}

			public static final int homegridmenu() {
				return R.layout.homegridmenu;
			}
			 
			public static final int number_picker_edit() {
				return R.layout.number_picker_edit;
			}
			
			public static final int list_position() {
				return R.layout.list_position;
			}
			
			public static final int tabs_bg() {
				return R.layout.tabs_bg;
			}
			
			public static final int settingsdialog() {
				return R.layout.settingsdialog;
			}
			
		}
		
		public static final class color { 

			public static final int bright_text_dark_focused() {
				return R.color.bright_text_dark_focused;
			}
			
		}
		
		public static final class string { 
			/**
			 * Returns true only when the string obtained for R.bool.testBuild equals "true",
			 * ignoring case. The call goes through ADDApp.getTheApp().getActivity(), so that
			 * activity has to exist first, and setPath depends on this answer.
			 */
			public static final boolean test_Build () {
				return ADDApp.getTheApp().getActivity().getString(R.bool.testBuild).equalsIgnoreCase("true");
			}
			
			public static final int app_name() {
				return R.string.app_name;
			}
			
			public static final int RenvoliaStore_onCreate() {
				return R.string.RenvoliaStore_onCreate;
			}

			public static final int RenvoliaStore_onUpgrade() {
				return R.string.RenvoliaStore_onUpgrade;
			}
			
			public static final int enable_periodic_sync() {				
				return R.string.enable_periodic_sync;				
			}
			
			public static final int disable_periodic_sync() {				
				return R.string.disable_periodic_sync;				
			}
			
			public static final int work_disconnected() {				
				return R.string.work_disconnected;				
			}
			
			public static final int work_connected() {				
				return R.string.work_connected;				
			}
			 
		}

		public static final class style { 
			public static final int ADDTheme() {
				return R.style.ADDTheme;
			} 
		}

		public static final class attr { 
		}

	}

	public static class Orientation {
		
		public static final int Landscape = 0;
		public static final int Portrait = 1;
		
	}

	public static class Path { 
		
		/**
		 * File name that getDBPath joins onto the database folder.
		 */
		private static final String DATABASE_NAME = "RenvoliaStore.sqlite";
		/**
		 * Built when Path is first initialised, so ADDApp.getTheApp() must return the app before
		 * this field, getDBPath or getPathForOthers is first used. Result: <external storage
		 * root>/Renvolia/<package name>/.
		 */
		public static final String PATH_FOR_OTHER_FILES = Environment.getExternalStorageDirectory().toString() + "/Renvolia/"
		+ ADDApp.getTheApp().getPackageName() + "/";
		/**
		 * Both folders start null and are assigned together by setPath; the getters treat null as
		 * meaning setup has not run yet.
		 */
		private static File filePathForDb = null;
		private static File filePathForOthers = null;
		String type = null;
		
		/**
		 * Chooses both folders from test_Build. In a test build it uses folders under <external
		 * storage root>/Renvolia/<package>/ and creates them when they are absent. If mkdirs
		 * reports failure, it posts a status message and throws RenvoliaException with code -1. In
		 * a production build it takes the activity's app-specific external files folder and its
		 * Download subfolder, without calling mkdirs here. Either getter that calls it reassigns
		 * both fields.
		 */
		static void setPath() throws RenvoliaException {
 
			if(CustomR.string.test_Build()) {
	
				filePathForDb = new File (Environment.getExternalStorageDirectory().toString() + "/Renvolia/"
						+ ADDApp.getTheApp().getPackageName() + "/" + "/Database/");
					  
					  // mkdirs also creates any missing parent folders, so this one call builds
					  // Renvolia/<package>/ and its Database folder together.
					  if (!filePathForDb.exists()) {
						  	boolean ret = filePathForDb.mkdirs();
				  
						  	if (!ret) 
						  	{
						  		ADDConfirmation.postStatus("Could not create the files in SDCard");
						  		throw new RenvoliaException(-1, "Could not create the files in SDCard");
						  	}
					  }
						  
					  File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Renvolia/");
					 
					  // Names the same folder as PATH_FOR_OTHER_FILES, held as a File so that
					  // getPathForOthers can take its parent.
					  filePathForOthers = new File(folder, ADDApp.getTheApp().getPackageName() + "/");
							    		
					  if (!filePathForOthers.exists()) {
						  	boolean ret = filePathForOthers.mkdirs();
			    		    filePathForOthers.delete();

						  	if (!ret) 
						  	{
						  		ADDConfirmation.postStatus("Could not create the files in SDCard");
						  		throw new RenvoliaException(-1, "Could not create the files in SDCard");
						  	}

					  }
				}
				else // production build
				{
					// In production the database file sits directly in this app-specific root, and
					// the other-files folder is the Download folder beneath it.
					filePathForDb = ADDApp.getTheApp().getActivity().getExternalFilesDir(null);
					filePathForOthers = ADDApp.getTheApp().getActivity().getExternalFilesDir(
														Environment.DIRECTORY_DOWNLOADS);

				}
		}
 
		/**
		 * Runs setPath on first use, then returns the database file inside the database folder,
		 * e.g. <app external files>/RenvoliaStore.sqlite in production. Only the folder is
		 * prepared; the file itself is neither created nor checked here.
		 */
		public static File getDBPath() throws RenvoliaException  {  		  
			
			if (filePathForDb == null)
			{
				setPath();
			}
			
			return new File(filePathForDb, Path.DATABASE_NAME);
			
		}
		
		/**
		 * Runs setPath if the other-files folder is still unset; that call also resets the
		 * database folder.
		 */
		public static String getPathForOthers() throws RenvoliaException  {  		  
			
			if (filePathForOthers == null)
			{
			 	setPath();
			}
			
			// Returns the parent of the stored folder, with a trailing slash. In a test build,
			// <root>/Renvolia/<package>/ gives "<root>/Renvolia/". In production, <app external
			// files>/Download gives "<app external files>/".
			return filePathForOthers.getParent() + "/";
			
		}

	}

}
