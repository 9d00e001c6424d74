/*
 * Walks the user through restoring the app database from a backup on external storage: a help
 * dialog leads to a list of backup files found in one fixed folder, and picking one copies it over
 * the database file and asks the callback to reload the current map. All dialogs, toasts and the
 * database path come from the callback's activity, so that activity must stay usable for the whole
 * flow. The backup list is kept in a field because the list's click handler maps the chosen
 * position back to a file name, and the dialog is kept so that handler can close it.
 */
package ch.e250.android.travelmapmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import ch.e250.android.travelmapmaker.data.MySQLiteHelper;
import ch.e250.android.travelmapmaker.util.DateHelpers;
import ch.robera.android.travelmapmaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

public class ImportDataProcess {

	private AlertDialog dlgBackups;
	/**
	 * File names, newest first, in the same order as the titles shown in the dialog; the item
	 * click uses its position as an index here, so the two lists must stay aligned.
	 */
	private ArrayList<String> backups;
	private IReloadListCallback callback;
	
	public ImportDataProcess(IReloadListCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Nothing else happens until the user answers yes in the help dialog.
	 */
	public void start() {
		showHelp();
	}

	private void showHelp() {
		new AlertDialog.Builder(callback.getActivity())
				.setTitle(callback.getActivity().getString(R.string.backups_help_title))
				.setMessage(callback.getActivity().getString(R.string.backups_help_message))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showImport();
							}
						}).setNegativeButton(android.R.string.no, null)
				.show();	
	}
	
	private void showImport() {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(callback.getActivity()).inflate(R.layout.layout_backuplistview, null); 
		if (ll != null) {
			// collectBackups never returns null; it gives an empty list when storage is
			// unreadable, the folder is missing or the scan fails.
			backups = collectBackups();
			ArrayList<String> backupTitles = new ArrayList<String>();
			
			if (backups.size() == 0) {
				// With no backups the user is told so, and answering yes there runs showImport
				// again, which rescans the folder.
				showNoBackups();
				return;
			}
			
			for (String backup : backups) {
				backupTitles.add(getDisplayName(backup));
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(callback.getActivity(), 
					android.R.layout.simple_list_item_1, 
					android.R.id.text1, 
					backupTitles);
			dlgBackups = new AlertDialog.Builder(callback.getActivity())
					.setTitle(callback.getActivity().getString(R.string.choose_backup_to_restore))
					.setSingleChoiceItems(adapter, 0, 
							new DialogInterface.OnClickListener() {                     
		                        @Override
		                        public void onClick(DialogInterface dialog, int position) {
		                        	// The restore runs on the UI thread and reports failures only
		                        	// as a toast, so the dialog closes and the reload below runs
		                        	// whether or not the copy succeeded.
		                        	restore(backups.get(position));
		                        	dlgBackups.cancel();
		                        	callback.reloadCurrentMap();
		                        }
		                    }
					).setIconAttribute(android.R.attr.alertDialogIcon)
					.setNegativeButton(callback.getActivity().getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
					}).create();
			dlgBackups.show();
			
		}
	}
	
	private void showNoBackups() {
		new AlertDialog.Builder(callback.getActivity())
				.setTitle(callback.getActivity().getString(R.string.no_backups_title))
				.setMessage(callback.getActivity().getString(R.string.no_backups_message))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showImport();
							}
						}).setNegativeButton(android.R.string.no, null)
				.show();	
	}
	
	
	/**
	 * Lists files in the backup folder whose names start with the backup prefix and end in .db,
	 * returning bare names rather than paths. The names are sorted and then reversed, so suffixes
	 * A and B come out as B, A; this puts the newest first only when the suffix sorts lexically in
	 * time order.
	 */
	private ArrayList<String> collectBackups() {		
		ArrayList<String> backups = new ArrayList<String>();
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canRead()) {
                String strBackupDir = sd.getAbsolutePath() + File.separator
                        + "TravelMapMaker";
                File backupDir = new File(strBackupDir);
                if(!backupDir.exists()){
                	return backups;
                }
                for(File f : backupDir.listFiles()) {
                	if(f.getName() != null && f.getName().startsWith("TravelMapMaker_") && f.getName().endsWith(".db")) {
                		backups.add(f.getName());
                	}
                }
            } else {
                Toast.makeText(callback.getActivity(), "SD directory is not readable", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        	// Any exception ends the scan with a toast; names gathered so far are still sorted and
        	// returned.
        	Toast.makeText(callback.getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        Collections.sort(backups);
        Collections.reverse(backups);
        return backups;
    }

	/**
	 * Copies the named backup from the backup folder into a temporary file beside the app
	 * database, then deletes the live database and renames the copy into its place. Nothing
	 * happens when storage is unreadable or the backup file does not exist; errors show only as a
	 * toast.
	 */
	private void restore(String file) {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canRead()) {
                String strInFile = sd.getAbsolutePath() + File.separator
                        + "TravelMapMaker" + File.separator
                        + file;
                File inFile = new File(strInFile);
                if (inFile.exists()) {
                	
                    File currentDB = callback.getActivity().getDatabasePath(MySQLiteHelper.DATABASE_NAME);
                    // The backup is copied beside the database first, so a failed copy leaves it as it is
                    File restoredDB = new File(currentDB.getPath() + ".restore");

                    is = new FileInputStream(inFile);
                    FileChannel src = is.getChannel();
                    os = new FileOutputStream(restoredDB);
                    FileChannel dst = os.getChannel();
                    // Copies from the start of the backup into the start of the new temporary
                    // file, for the source's full size.
                    dst.transferFrom(src, 0, src.size());

                    src.close();
                    dst.close();

                    // The live database is removed before the rename; if the rename then fails,
                    // the IOException carries the temporary file's path into the toast and that
                    // file is left in place.
                    if (currentDB.exists()) {
                        currentDB.delete();
                    }
                    if (!restoredDB.renameTo(currentDB)) {
                        throw new IOException(restoredDB.getPath());
                    }
                } 
            } 
        } catch (Exception e)  {
        	Toast.makeText(callback.getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Closing again here releases the streams on the error path too; any exception while
            // closing, including on a stream that was never opened, is ignored.
            try {
                is.close();
            } catch (Exception e) {

            }
            try {
                os.close();
            } catch (Exception e) {

            }
        }
    }
	
	/**
	 * Strips the prefix and the .db extension and hands the rest to DateHelpers, which turns it
	 * into a calendar and then into the text shown in the list.
	 */
	private String getDisplayName(String filename) {
		String suffix = filename.replace("TravelMapMaker_", "").replace(".db", "");
		return DateHelpers.dateToDisplayString(
				DateHelpers.getCalendarFromBackupSuffix(suffix));
	}
	
	/**
	 * Supplies the activity used for dialogs, toasts and the database path, and is told to reload
	 * once a backup has been chosen.
	 */
	public static interface IReloadListCallback {
		void reloadCurrentMap();
		Activity getActivity();
	}
}
