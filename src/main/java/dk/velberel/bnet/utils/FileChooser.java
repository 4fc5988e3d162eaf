package dk.velberel.bnet.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog for browsing the device storage and picking one file. Folders open on tap, ".." goes up;
 * with extensions set, only files ending in one of them are listed.
 */
public class FileChooser {
    private static final String PARENT_DIR = "..";

    private final Context context;
    private final Dialog dialog;
    private final ListView list;
    private File currentPath;
    private ArrayList<String> extensions;
    private FileSelectedListener fileListener;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public FileChooser(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        list = new ListView(context);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String name = (String) list.getItemAtPosition(position);
            File chosen = PARENT_DIR.equals(name) ? currentPath.getParentFile() : new File(currentPath, name);
            if (chosen.isDirectory()) {
                refresh(chosen);
            } else {
                if (fileListener != null) {
                    fileListener.fileSelected(chosen);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(list);
        refresh(Environment.getExternalStorageDirectory());
    }

    public void setExtension(ArrayList<String> extensions) {
        this.extensions = extensions;
        refresh(currentPath);
    }

    public FileChooser setFileListener(FileSelectedListener fileListener) {
        this.fileListener = fileListener;
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    private boolean isShown(File file) {
        if (!file.canRead()) {
            return false;
        }
        if (file.isDirectory() || extensions == null) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void refresh(File path) {
        currentPath = path;
        List<String> folders = new ArrayList<>();
        List<String> files = new ArrayList<>();
        File[] entries = path.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (isShown(entry)) {
                    (entry.isDirectory() ? folders : files).add(entry.getName());
                }
            }
        }
        Collections.sort(folders);
        Collections.sort(files);
        List<String> names = new ArrayList<>();
        if (path.getParentFile() != null) {
            names.add(PARENT_DIR);
        }
        names.addAll(folders);
        names.addAll(files);
        dialog.setTitle(path.getPath());
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
    }
}
