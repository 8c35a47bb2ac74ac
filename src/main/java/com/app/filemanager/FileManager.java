/*
 * Fragment that browses folders, lets the user pick and create folders, and lets the user select
 * files to share or delete. Folders are listed by loadItems as plain File paths. When log mode is
 * on and the newer storage API applies, loadDocuments lists them instead, walking a DocumentFile
 * tree saved in preferences. Both loaders set currentDir, the path label and the create and apply
 * button states. The adapter holds the same list objects as fileList and docList, so share and
 * delete can map selected positions back to entries. setLogMode should be called before
 * onCreateView, because the first listing reads the flag there.
 */
package com.app.filemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManager extends Fragment {
    /**
     * Tag passed to Logger for this fragment's verbose messages.
     */
    private final String Tag = "FileManager";
    private ItemsAdapter itemsAdapter;
    private ImageView selectButton;
    /**
     * Path or content URI string of the folder being shown. It is rewritten by loadItems and
     * loadDocuments on every navigation and saved in onSaveInstanceState.
     */
    private String currentDir;
    /**
     * Assigned only by loadDocuments, so it stays null in plain file mode. Back, create-folder and
     * volume switching in document mode read it.
     */
    private DocumentFile currentDocument;
    private OnApplyClickListener listener;
    private OnItemClickListener onItemClickListener;
    private LinearLayout menuLayout;
    private RelativeLayout createButton;
    private RelativeLayout applyButton;
    private RelativeLayout deleteButton;
    private RelativeLayout folderButton;
    private RelativeLayout shareButton;
    private TextView pathText;
    private TextView folderText;
    /**
     * Set through setLogMode. When true and the newer API is required, browsing uses DocumentFile
     * trees and isRoot treats startDir as the only root.
     */
    private boolean denyRootFolder = false;
    private View mView;
    /**
     * Folder the fragment opened on. isRoot compares against it in log mode, and both loaders
     * disable create and apply while currentDir contains it.
     */
    private String startDir;
    private CardView folderCard;
    /**
     * Null makes the loadItems filter accept every readable file. A suffix array would keep only
     * files with those endings, while folders still pass.
     */
    private final String[] fileFormats = null; // example view {".jpg", ".png"} Default - view all files
    /**
     * App-specific external folders from getExternalFilesDirs. Index 0 is primary storage and
     * index 1, when present, is a second volume.
     */
    private File[] dirs;
    /**
     * Volume roots derived from dirs. currentDir.contains is checked against them to tell which
     * volume is showing.
     */
    private String internal = "";
    private String external = "";
    private TextInputEditText folderName;
    /**
     * Same list object the adapter holds, so setItems refills it in place and selection keys match
     * its indexes. At most one of fileList and docList is non-null.
     */
    private List<Item> fileList;
    private List<DocItem> docList;
    private SharedPreferences preferences;
    /**
     * When true, back at the root finishes the host activity; otherwise back there only leaves
     * selection mode.
     */
    private boolean cancelOnRoot = false;

    /**
     * Inflates the layout, resolves the starting folder, builds the adapter for file or document
     * mode, restores selection state and wires every button.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.filemanager_layout, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        selectButton = mView.findViewById(R.id.select_button);
        ImageView backButton = mView.findViewById(R.id.back_button);
        pathText = mView.findViewById(R.id.path_text);
        RecyclerView rvFileList = mView.findViewById(R.id.file_list);
        menuLayout = mView.findViewById(R.id.navigation);
        createButton = mView.findViewById(R.id.create_button);
        applyButton = mView.findViewById(R.id.apply_button);
        shareButton = mView.findViewById(R.id.share_button);
        deleteButton = mView.findViewById(R.id.delete_button);
        folderButton = mView.findViewById(R.id.sdcard_button);
        folderCard = mView.findViewById(R.id.folder_card);
        folderName = mView.findViewById(R.id.folder_edit);
        TextView saveButton = mView.findViewById(R.id.save_button);
        TextView cancelButton = mView.findViewById(R.id.cancel_button);
        folderText = mView.findViewById(R.id.folder_text);
        Bundle args = getArguments();

        // Arguments from newInstance give the start folder. Without them, the public Downloads
        // folder is used for both current and start.
        if (args != null) {
            currentDir = args.getString("path");
            startDir = args.getString("path");
        } else {
            currentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            startDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        // After recreation the saved path overrides the argument path, while startDir keeps the
        // original value for root checks.
        if (savedInstanceState != null) {
            currentDir = savedInstanceState.getString("path");
        }

        // Document mode rebuilds the DocumentFile for the current folder by walking the saved tree
        // URI one path segment at a time.
        if (FileUtils.isNewApiRequired() && denyRootFolder) {

            String folderTree = preferences.getString("app_folder_tree", "");
            DocumentFile documentFile = null;

            if (folderTree != null && !folderTree.isEmpty()) {
                documentFile = DocumentFile.fromTreeUri(requireContext(), Uri.parse(folderTree));
            }

            String folder = preferences.getString("app_folder", "");
            // A content URI string cannot be split as a filesystem path. In that case the walk
            // runs from startDir and findSavedDocument resolves the remainder.
            String savedUri = currentDir != null && currentDir.startsWith("content:") ? currentDir : null;
            String[] temp = null;

            if (folder != null) {
                // Example: with folder "/storage/emulated/0/App" and path
                // "/storage/emulated/0/App/Log", replace leaves "/Log". The split then gives ""
                // and "Log", so the empty segment is skipped and the child Log is looked up.
                temp = (savedUri != null ? startDir : currentDir).replace(folder, "").split("/");
            }

            if (temp != null) {
                for (String n : temp) {
                    if (!n.isEmpty() && documentFile != null) {
                        documentFile = documentFile.findFile(n);
                    }

                    // Stops at the first segment with no matching child. documentFile is then left
                    // null, and nothing is listed.
                    if (documentFile == null) {
                        break;
                    }
                }
            }

            // Current and start both become the resolved document URI, so in log mode this folder
            // is where back stops.
            if (documentFile != null) {
                currentDir = documentFile.getUri().toString();
                startDir = documentFile.getUri().toString();
                if (savedUri != null) {
                    documentFile = findSavedDocument(documentFile, savedUri);
                }
                docList = loadDocuments(documentFile);
            }
        } else {
            // Plain mode lists currentDir as Files. loadItems also sets the path label and button
            // states.
            fileList = loadItems(currentDir);
        }

        rvFileList.setLayoutManager(new LinearLayoutManager(getContext()));

        // If no document was resolved, docList is still null here. The adapter then holds two null
        // lists and shows zero rows.
        if (FileUtils.isNewApiRequired() && denyRootFolder) {
            itemsAdapter = new ItemsAdapter(null, docList);
        } else {
            itemsAdapter = new ItemsAdapter(fileList, null);
        }

        rvFileList.setAdapter(itemsAdapter);

        // Restores selection from the JSON map written by onSaveInstanceState. Keys are adapter
        // positions, so they match only while the folder content is unchanged.
        if (savedInstanceState != null) {
            boolean selectMode = savedInstanceState.getBoolean("selectmode");
            itemsAdapter.setSelectMode(selectMode);
            itemsAdapter.setSelectedItems(new Gson().fromJson(savedInstanceState.getString("selected"), SparseBooleanArray.class));
            itemsAdapter.notifyDataSetChanged();

            if (selectMode) {
                selectButton.setVisibility(View.VISIBLE);

                if (itemsAdapter.isAllSelected()) {
                    selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                } else {
                    selectButton.setColorFilter(Color.WHITE);
                }
            }
        }

        // Select-all toggle. The accent tint means every file row is selected; white means at
        // least one file row is not.
        selectButton.setOnClickListener(v -> {
            if (itemsAdapter.isAllSelected()) {
                itemsAdapter.deselectAll();
                selectButton.setColorFilter(Color.WHITE);
            } else {
                itemsAdapter.selectAll();
                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
            }
        });

        // Goes one level up unless already at the root. In every case it ends by leaving selection
        // mode.
        backButton.setOnClickListener(v -> {
            if (isRoot(currentDir)) {
                if (isCancelOnRoot()) {
                    requireActivity().finish();
                }
            } else if (FileUtils.isNewApiRequired() && denyRootFolder) {
                DocumentFile parentFile = null;

                if (currentDocument != null) {
                    parentFile = currentDocument.getParentFile();
                }

                if (parentFile != null && parentFile.canRead()) {
                    itemsAdapter.setItems(null, loadDocuments(parentFile));
                }
            } else {
                // new File on the current path gives its parent. The top of the filesystem has
                // none, so nothing changes there.
                File parentDir = new File(currentDir).getParentFile();
                if (parentDir != null && parentDir.canRead()) {
                    itemsAdapter.setItems(loadItems(parentDir.getPath()), null);
                }
            }

            itemsAdapter.exitSelectMode();
        });

        // Checks currentDir as a File. The listener gets the path only when it exists on disk and
        // is writable, so a content URI string shows the error toast.
        applyButton.setOnClickListener(v -> {
            File folder = new File(currentDir);
            if (folder.exists() && folder.canWrite()) {
                if (listener != null) {
                    listener.OnClick(currentDir);
                }
            } else {
                CustomTools.ShowToast(getContext(), getString(R.string.folder_cant_write_error));
            }
        });

        // Toggles the new-folder card and focuses the name field when it opens.
        createButton.setOnClickListener(v -> {
            if (folderCard.getVisibility() != View.VISIBLE) {
                folderCard.setVisibility(View.VISIBLE);
                folderName.requestFocus();
            } else {
                folderCard.setVisibility(View.GONE);
            }
        });

        // Creates the typed folder inside the current folder, reloads the listing and hides the
        // card. An empty name does nothing, and the keyboard stays open.
        saveButton.setOnClickListener(v -> {
            if (folderName.getText() != null && folderName.getText().toString().length() != 0) {
                if (FileUtils.isNewApiRequired() && denyRootFolder) {
                    // When currentDocument is null or not writable, nothing is created and no
                    // toast is shown.
                    if (currentDocument != null && currentDocument.canWrite()) {
                        if (currentDocument.createDirectory(folderName.getText().toString()) != null) {
                            itemsAdapter.setItems(null, loadDocuments(currentDocument));
                            itemsAdapter.notifyDataSetChanged();
                            folderCard.setVisibility(View.GONE);
                        } else {
                            CustomTools.ShowToast(getContext(), getString(R.string.folder_create_error));
                        }
                    }
                } else if (new File(currentDir + File.separator + folderName.getText()).mkdir()) {
                    itemsAdapter.setItems(loadItems(currentDir), null);
                    itemsAdapter.notifyDataSetChanged();
                    folderCard.setVisibility(View.GONE);
                } else {
                    CustomTools.ShowToast(getContext(), getString(R.string.folder_create_error));
                }

                Commons.hideKeyboard(requireActivity());
            }
        });

        cancelButton.setOnClickListener(v -> {
            folderCard.setVisibility(View.GONE);
            folderName.setText("");
            Commons.hideKeyboard(requireActivity());
        });

        // Read once here. setButtonsMainButtonsVisibility later uses its length to decide whether
        // the volume button may be shown.
        dirs = requireContext().getExternalFilesDirs(null);

        if (dirs != null) {
            // The volume switch is offered only when a second storage volume exists.
            if (dirs.length > 1) {

                if (dirs[0] != null) {
                    // On older APIs the root is cut at "/Android", so
                    // "/storage/emulated/0/Android/data/x/files" becomes "/storage/emulated/0". On
                    // the newer API the app-specific folder itself is kept.
                    internal = FileUtils.isNewApiRequired() ? dirs[0].getAbsolutePath() : dirs[0].getAbsolutePath().substring(0, dirs[0].getAbsolutePath().indexOf("/Android"));
                }

                if (dirs[1] != null) {
                    external = FileUtils.isNewApiRequired() ? dirs[1].getAbsolutePath() : dirs[1].getAbsolutePath().substring(0, dirs[1].getAbsolutePath().indexOf("/Android"));
                }

                folderButton.setVisibility(View.VISIBLE);

                // Labels the volume currently shown; if currentDir matches neither root, the label
                // keeps its layout text.
                if (currentDir.contains(internal)) {
                    folderText.setText(R.string.int_folder);
                } else if (currentDir.contains(external)) {
                    folderText.setText(R.string.sdcard_folder);
                }

                // Switches to the other volume's app folder. If that entry in dirs is null, the
                // tap is ignored.
                folderButton.setOnClickListener(v -> {
                    if (dirs != null) {
                        if (dirs[currentDir.contains(internal) ? 1 : 0] == null) {
                            return;
                        }
                        if (currentDir.contains(internal)) {
                            currentDir = dirs[1].getAbsolutePath();
                            folderText.setText(R.string.sdcard_folder);
                        } else {
                            currentDir = dirs[0].getAbsolutePath();
                            folderText.setText(R.string.int_folder);
                        }
                    }
                    // Document mode reloads currentDocument rather than the newly chosen path.
                    if (FileUtils.isNewApiRequired() && denyRootFolder) {
                        itemsAdapter.setItems(null, loadDocuments(currentDocument));
                    } else {
                        itemsAdapter.setItems(loadItems(currentDir), null);
                    }
                });
            } else {
                folderButton.setVisibility(View.GONE);
            }
        } else {
            folderButton.setVisibility(View.GONE);
        }

        // Builds a multi-file send intent from the selected rows and opens a chooser.
        shareButton.setOnClickListener(v -> {
            String versionName = CustomTools.get_version_name(requireContext());
            String subject = "";
            String email = "";

            // A non-empty monitoring platform that is not the main domain gets the hosting subject
            // and no recipient. Otherwise the standard subject is used and the support address is
            // added.
            if (!WebApi.getMonitoringPlatform(requireContext(), "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(requireContext(), ""))) {
                subject = getString(R.string.tech_log_hosting_subject, versionName);
            } else {
                subject = getString(R.string.tech_log_subject, versionName);
                email = WebApi.getSupportMail(requireContext());
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The body carries two stored preference values under their labels, separated by CRLF
            // line breaks.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.imei_title) + ": " + preferences.getString("pref_imei", "") + "\r\n" + getString(R.string.login_lgt_login) +
                    ": " + preferences.getString("pref_lgt_login", "") + "\r\n\r\n" + getString(R.string.truble_message) + "\r\n");

            if (!email.isEmpty()) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            }

            intent.setType("*/*");

            // itemPosition advances for every entry, folders included, so it matches the adapter
            // positions used as keys in checked.
            int itemPosition = 0;
            ArrayList<Uri> uris = new ArrayList<>();
            SparseBooleanArray checked = itemsAdapter.getSelectedItems();

            if (fileList != null) {
                for (Item item : fileList) {
                    if (checked.get(itemPosition++)) {
                        // Missing and zero-length files are left out of the attachment list.
                        if (item.exists() && item.length() != 0) {
                            // FileProvider needs a provider declared with the authority package
                            // name plus ".fileprovider".
                            uris.add(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", item));
                        }
                    }
                }
            } else if (docList != null) {
                for (DocItem item : docList) {
                    if (checked.get(itemPosition++)) {
                        if (item.getFile().exists() && item.getFile().length() != 0) {
                            // Looks for a File at the tree's filesystem path, then Log, then the
                            // document's name. If that file is readable it is shared through
                            // FileProvider; otherwise the document URI goes out directly.
                            File logFile = new File(FileUtils.getFullPathFromTreeUri(requireContext(), item.getFile().getUri()) + File.separator + "Log" + File.separator + item.getFile().getName());

                            if (logFile.exists() && logFile.canRead()) {
                                uris.add(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", logFile));
                            } else {
                                uris.add(item.getFile().getUri());
                            }
                        }
                    }
                }
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, getString(R.string.menu_premode_title)));
        });

        // Checks the selection, then shows either the confirm dialog or the deny dialog.
        deleteButton.setOnClickListener(v -> {
            SparseBooleanArray checked = itemsAdapter.getSelectedItems();
            boolean allowShow = true;

            // An empty selection shows a toast but does not return, so the checks below still run
            // and a dialog follows.
            if (checked.size() == 0) {
                CustomTools.ShowToast(getContext(), getString(R.string.premodes_deleteall_empty));
            }

            int itemPosition = 0;
            if (fileList != null) {
                for (Item item : fileList) {
                    // Any selected name containing ".db" blocks deletion, and the deny dialog is
                    // shown instead.
                    if (checked.get(itemPosition++) && item.getName().contains(".db")) {
                        allowShow = false;
                    }
                }
            } else if (docList != null) {
                for (DocItem item : docList) {
                    if (checked.get(itemPosition++) && item != null && item.getFile() != null && item.getFile().getName() != null && item.getFile().getName().contains(".db")) {
                        allowShow = false;
                    }
                }
            } else {
                showDeleteDialog();
                return;
            }

            if (!allowShow) {
                showDeleteDenyDialog();
            } else {
                showDeleteDialog();
            }
        });

        return mView;
    }

    /**
     * Starts in the browse layout, with create and apply shown and share and delete hidden.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setButtonsMainButtonsVisibility(true);
    }

    /**
     * Error dialog shown when the selection includes a ".db" file; its button only closes it.
     */
    private void showDeleteDenyDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());

        alert.setTitle(getString(R.string.error));
        alert.setMessage(getString(R.string.delete_fm_error));
        alert.setNegativeButton(R.string.close, (dialog, which) -> {
        });
        alert.create().show();
    }

    /**
     * Confirm dialog. On yes it deletes the selected entries, leaves selection mode and reloads
     * the current folder.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alert_save = new AlertDialog.Builder(requireActivity());
        alert_save.setTitle(getString(R.string.external_gps_alert_title));
        alert_save.setMessage(getString(R.string.delete_fm_warning));
        alert_save.setPositiveButton(com.lorvito.updater.R.string.yes, (dialog, which) -> {
            SparseBooleanArray checked = itemsAdapter.getSelectedItems();
            DocumentFile folder = null;

            // On the newer API the lookup folder is the Log child of the saved tree, found once
            // before the loop.
            if (FileUtils.isNewApiRequired()) {
                String folderTree = preferences.getString("app_folder_tree", "");
                DocumentFile tempFile = DocumentFile.fromTreeUri(requireContext(), Uri.parse(folderTree));
                if (tempFile != null) {
                    folder = tempFile.findFile("Log");
                }
            }

            int itemPosition = 0;

            // Plain mode deletes each checked Item directly by position.
            if (fileList != null) {
                for (Item item : fileList) {
                    if (checked.get(itemPosition++)) {
                        item.delete();
                    }
                }
            } else if (docList != null) {
                // Document mode deletes the file with the same name inside the Log folder, not the
                // listed DocumentFile. Nothing is deleted when Log was not found or the newer API
                // is not required.
                for (DocItem item : docList) {
                    if (FileUtils.isNewApiRequired()) {
                        if (checked.get(itemPosition++)) {
                            if (folder != null) {

                                String fileName = null;

                                if (item != null && item.getFile() != null && item.getFile().getName() != null) {
                                    fileName = item.getFile().getName();
                                }

                                DocumentFile file = null;

                                if (fileName != null) {
                                    file = folder.findFile(fileName);
                                }

                                if (file != null) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }


            // Selection is cleared before reloading, since keys in the old map would not match the
            // new listing.
            itemsAdapter.exitSelectMode();

            if (FileUtils.isNewApiRequired() && denyRootFolder) {
                itemsAdapter.setItems(null, loadDocuments(currentDocument));
            } else {
                itemsAdapter.setItems(loadItems(currentDir), null);
            }
        });
        alert_save.setNegativeButton(R.string.no, (dialog, which) -> {

        });
        alert_save.create().show();
    }

    /**
     * In log mode the root is startDir only. On the newer API without log mode, any app-specific
     * folder in dirs counts as root. Otherwise nothing is root.
     */
    private boolean isRoot(String path) {
        if (denyRootFolder) {
            return startDir.equals(path);
        } else if (FileUtils.isNewApiRequired() && dirs != null) {
            boolean isTrue = false;

            // The loop checks every entry, so a match with either volume's folder returns true.
            for (File n : dirs) {
                if (path.equals(n.getAbsolutePath())) {
                    isTrue = true;
                }
            }

            return isTrue;
        }

        return false;
    }

    /**
     * Enabled uses white for icon1 and text1; disabled tints both with colorLoginButton.
     */
    private void setCreateButtonEnable(boolean isEnable) {
        if (isEnable) {
            createButton.setEnabled(true);
            ImageView icon1 = mView.findViewById(R.id.icon1);
            icon1.setColorFilter(getResources().getColor(R.color.colorWhite));
            TextView text1 = mView.findViewById(R.id.text1);
            text1.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            createButton.setEnabled(false);
            ImageView icon1 = mView.findViewById(R.id.icon1);
            icon1.setColorFilter(getResources().getColor(R.color.colorLoginButton));
            TextView text1 = mView.findViewById(R.id.text1);
            text1.setTextColor(getResources().getColor(R.color.colorLoginButton));
        }
    }

    /**
     * Same styling as the create button, applied to icon2 and text2.
     */
    private void setApplyButtonEnable(boolean isEnable) {
        if (isEnable) {
            applyButton.setEnabled(true);
            ImageView icon2 = mView.findViewById(R.id.icon2);
            icon2.setColorFilter(getResources().getColor(R.color.colorWhite));
            TextView text2 = mView.findViewById(R.id.text2);
            text2.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            applyButton.setEnabled(false);
            ImageView icon2 = mView.findViewById(R.id.icon2);
            icon2.setColorFilter(getResources().getColor(R.color.colorLoginButton));
            TextView text2 = mView.findViewById(R.id.text2);
            text2.setTextColor(getResources().getColor(R.color.colorLoginButton));
        }
    }

    /**
     * Makes rootDocFile the current folder, updates buttons and label, and returns one DocItem per
     * child with a file or folder icon.
     */
    private List<DocItem> loadDocuments(DocumentFile rootDocFile) {
        currentDir = rootDocFile.getUri().toString();
        currentDocument = rootDocFile;

        // Same button rules as loadItems. Inside startDir both buttons are off; on older APIs both
        // are on; otherwise create is off and apply is on only at root.
        if (currentDir.contains(startDir)) {
            setCreateButtonEnable(false);
            setApplyButtonEnable(false);
        } else if (!FileUtils.isNewApiRequired()) {
            setCreateButtonEnable(true);
            setApplyButtonEnable(true);
        } else {
            setCreateButtonEnable(false);
            setApplyButtonEnable(isRoot(currentDir));
        }

        // The label shows a filesystem-style path derived from the tree URI, not the URI itself.
        pathText.setText(FileUtils.getAbsoluteFileFromTreeUri(requireContext(), rootDocFile.getUri()));

        DocumentFile[] childDocuments = rootDocFile.listFiles();

        List<DocItem> results = new ArrayList<>();

        // Children keep the order listFiles returns; unlike loadItems, no sort is applied.
        for (DocumentFile item : childDocuments) {
            int iconId = item.isFile() ? R.drawable.ic_mng_file : R.drawable.ic_folder_open;
            Drawable icon = ContextCompat.getDrawable(requireActivity(), iconId);
            results.add(new DocItem(item, icon));
        }

        return results;
    }

    /**
     * Walks from start down to the document named by savedUri using document IDs. Example: start
     * "primary:App" and saved "primary:App/Log/old" leave "/Log/old", whose segments are "", "Log"
     * and "old". Falls back to start when the saved ID is outside start or any segment is missing.
     */
    private DocumentFile findSavedDocument(DocumentFile start, String savedUri) {
        String startId = DocumentsContract.getDocumentId(start.getUri());
        String savedId = DocumentsContract.getDocumentId(Uri.parse(savedUri));
        if (!savedId.startsWith(startId)) {
            return start;
        }
        DocumentFile result = start;
        for (String n : savedId.substring(startId.length()).split("/")) {
            if (!n.isEmpty() && result != null) {
                result = result.findFile(n);
            }
        }
        return result != null ? result : start;
    }

    /**
     * Makes path the current folder, updates buttons and label, and returns its readable files and
     * folders as sorted Items.
     */
    private List<Item> loadItems(String path) {
        currentDir = path;

        if (currentDir.contains(startDir)) {
            setCreateButtonEnable(false);
            setApplyButtonEnable(false);
        } else if (!FileUtils.isNewApiRequired()) {
            setCreateButtonEnable(true);
            setApplyButtonEnable(true);
        } else {
            setCreateButtonEnable(false);
            setApplyButtonEnable(isRoot(currentDir));
        }

        pathText.setText(path);

        File dir = new File(path);
        // Unreadable entries are dropped. Readable files pass the suffix filter and readable
        // folders always pass.
        File[] filesAndFolders = dir.listFiles(pathname -> {
            if (pathname.canRead()) {
                if (pathname.isFile()) {
                    if (fileFormats != null) {
                        for (String format : fileFormats) {
                            if (pathname.getName().endsWith(format)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return pathname.isDirectory();
                }
            } else {
                return false;
            }
        });

        List<Item> results = new ArrayList<>();

        // listFiles returns null when the path is not a readable folder, giving an empty list.
        if (filesAndFolders != null) {
            for (File item : filesAndFolders) {
                int iconId = item.isFile() ? R.drawable.ic_mng_file : R.drawable.ic_folder_open;
                Drawable icon = ContextCompat.getDrawable(requireActivity(), iconId);
                results.add(new Item(item.getPath(), icon));
            }

            // Sorted with Item's own compareTo.
            Collections.sort(results);
        }

        return results;
    }

    /**
     * Factory that stores the start folder under "path", which onCreateView reads as both current
     * and start directory.
     */
    public static FileManager newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        FileManager fragment = new FileManager();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * true gives the browse layout: create, apply and the volume switch are shown, share and
     * delete hidden. false gives the selection layout. menuLayout is toggled only in log mode, and
     * the volume button only when a second volume exists.
     */
    private void setButtonsMainButtonsVisibility(boolean visibility) {
        Logger.v(Tag, "Set buttons visibility.", false);

        if (!visibility) {
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            if (dirs != null && dirs.length > 1) {
                folderButton.setVisibility(View.GONE);
            }
            createButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);

            if (denyRootFolder) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            if (dirs != null && dirs.length > 1) {
                folderButton.setVisibility(View.VISIBLE);
            }
            createButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);

            if (denyRootFolder) {
                menuLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true only when selection mode was active and has now been left.
     */
    public boolean clearSelected() {
        if (itemsAdapter != null && itemsAdapter.isSelectMode()) {
            itemsAdapter.exitSelectMode();
            return true;
        }

        return false;
    }

    /**
     * Saves path, select mode and the selection map as JSON. It reads itemsAdapter, which exists
     * once onCreateView has run.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.v(Tag, "Save state", false);
        outState.putString("path", currentDir);
        outState.putBoolean("selectmode", itemsAdapter.isSelectMode());
        outState.putString("selected", new Gson().toJson(itemsAdapter.getSelectedItems()));
    }

    /**
     * Stored into denyRootFolder, which onCreateView and every button handler read.
     */
    public void setLogMode(boolean mode) {
        Logger.v(Tag, "Log mode enable/disable. Value = " + mode, false);
        this.denyRootFolder = mode;
    }

    /**
     * Listener receives currentDir when apply passes its existence and write check.
     */
    public void setOnApplyClickListener(OnApplyClickListener onApplyClickListener) {
        this.listener = onApplyClickListener;
    }

    /**
     * Listener receives a file's absolute path, or a document's URI string, when a file row is
     * tapped outside selection mode.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    public interface OnApplyClickListener {
        void OnClick(String path);
    }

    public interface OnItemClickListener {
        void OnClick(String path);
    }

    /**
     * Shows whichever of its two lists is non-null; items is checked first. Selection is a
     * SparseBooleanArray keyed by row position.
     */
    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemHolder> {
        private final List<Item> items;
        private final List<DocItem> docItems;
        private SparseBooleanArray selectedItems;
        private boolean selectMode = false;

        public ItemsAdapter(List<Item> items, List<DocItem> documentFiles) {
            this.items = items;
            this.docItems = documentFiles;
            selectedItems = new SparseBooleanArray();
        }

        /**
         * Refills the existing lists in place, so the fragment's fileList and docList see the new
         * content. The argument for the list in use must be non-null, since addAll rejects null.
         */
        public void setItems(List<Item> items, List<DocItem> documentFiles) {
            if (this.items != null) {
                this.items.clear();
                this.items.addAll(items);
            }

            if (this.docItems != null) {
                this.docItems.clear();
                this.docItems.addAll(documentFiles);
            }

            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemHolder(inflater.inflate(R.layout.list_item, parent, false));
        }

        /**
         * Binds name and icon. A checkbox appears only in selection mode and only on files; folder
         * rows show none and are drawn unchecked.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            if (items != null) {
                Item item = items.get(position);
                holder.tvItemName.setText(item.getName());
                holder.ivItemIcon.setImageDrawable(item.getIcon());

                if (!selectMode) {
                    holder.cbFile.setVisibility(View.INVISIBLE);
                } else {
                    if (!item.isDirectory()) {
                        holder.cbFile.setVisibility(View.VISIBLE);
                        holder.cbFile.setChecked(selectedItems.get(position));
                    } else {
                        holder.cbFile.setVisibility(View.INVISIBLE);
                        holder.cbFile.setChecked(false);
                    }
                }
            }

            if (docItems != null) {
                DocItem item = docItems.get(position);
                holder.tvItemName.setText(item.getFile().getName());
                holder.ivItemIcon.setImageDrawable(item.getIcon());

                if (!selectMode) {
                    holder.cbFile.setVisibility(View.INVISIBLE);
                } else {
                    if (!item.getFile().isDirectory()) {
                        holder.cbFile.setVisibility(View.VISIBLE);
                        holder.cbFile.setChecked(selectedItems.get(position));
                    } else {
                        holder.cbFile.setVisibility(View.INVISIBLE);
                        holder.cbFile.setChecked(false);
                    }
                }
            }
        }

        /**
         * Row count comes from items if present, else docItems, else zero.
         */
        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            } else if (docItems != null) {
                return docItems.size();
            }

            return 0;
        }

        /**
         * Marks every file position; folders are never added.
         */
        public void selectAll() {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).isDirectory()) {
                        selectedItems.put(i, true);
                    }
                }
            }

            if (docItems != null) {
                for (int i = 0; i < docItems.size(); i++) {
                    if (!docItems.get(i).getFile().isDirectory()) {
                        selectedItems.put(i, true);
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Empties the whole selection map and redraws.
         */
        public void deselectAll() {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    selectedItems.clear();
                }
            }

            if (docItems != null) {
                for (int i = 0; i < docItems.size(); i++) {
                    selectedItems.clear();
                }
            }

            notifyDataSetChanged();
        }

        /**
         * True when every file position is set. An empty list or one holding only folders also
         * returns true.
         */
        public boolean isAllSelected() {
            boolean isAllSelected = true;

            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).isDirectory() && !selectedItems.get(i)) {
                        isAllSelected = false;
                    }
                }
            }

            if (docItems != null) {
                for (int i = 0; i < docItems.size(); i++) {
                    if (!docItems.get(i).getFile().isDirectory() && !selectedItems.get(i)) {
                        isAllSelected = false;
                    }
                }
            }

            return isAllSelected;
        }

        /**
         * Clears the map, restores the browse buttons, hides the select-all button and redraws.
         */
        public void exitSelectMode() {
            selectedItems.clear();
            selectMode = false;
            setButtonsMainButtonsVisibility(true);
            selectButton.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        /**
         * Returns the live map, not a copy, which share and delete read directly.
         */
        public SparseBooleanArray getSelectedItems() {
            return selectedItems;
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        /**
         * Replaces the map wholesale, as done when restoring from saved state.
         */
        public void setSelectedItems(SparseBooleanArray selectedItems) {
            this.selectedItems = selectedItems;
        }

        /**
         * Holds one row's icon, name and checkbox, and wires its tap, checkbox and long-press
         * handlers.
         */
        private class ItemHolder extends RecyclerView.ViewHolder {
            private final ImageView ivItemIcon;
            private final TextView tvItemName;
            private final CheckBox cbFile;

            public ItemHolder(View itemView) {
                super(itemView);
                ivItemIcon = itemView.findViewById(R.id.item_icon_imageview);
                tvItemName = itemView.findViewById(R.id.item_name_textview);
                cbFile = itemView.findViewById(R.id.file_checkbox);

                // Outside selection mode a tap opens a folder or reports a file to the listener.
                // Inside it, the tap toggles that position.
                itemView.setOnClickListener(v -> {
                    int adapterPosition = getAdapterPosition();

                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        if (!selectMode) {
                            if (items != null) {
                                if (items.get(adapterPosition).isDirectory()) {
                                    setItems(loadItems(items.get(adapterPosition).getAbsolutePath()), null);
                                } else {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.OnClick(items.get(adapterPosition).getAbsolutePath());
                                    }
                                }
                            }

                            if (docItems != null) {
                                if (docItems.get(adapterPosition).getFile().isDirectory()) {
                                    setItems(null, loadDocuments(docItems.get(adapterPosition).getFile()));
                                } else {
                                    if (onItemClickListener != null) {
                                        onItemClickListener.OnClick(docItems.get(adapterPosition).getFile().getUri().toString());
                                    }
                                }
                            }
                        } else {

                            if (!selectedItems.get(adapterPosition)) {
                                selectedItems.put(adapterPosition, true);
                            } else {
                                selectedItems.delete(adapterPosition);
                            }

                            if (isAllSelected()) {
                                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                            } else {
                                selectButton.setColorFilter(Color.WHITE);
                            }


                            // When the last selected entry is removed, selection mode ends and the
                            // browse buttons return.
                            if (selectedItems.size() == 0) {
                                selectMode = false;
                                notifyDataSetChanged();
                                selectButton.setVisibility(View.GONE);
                                setButtonsMainButtonsVisibility(true);
                            } else {
                                notifyItemChanged(adapterPosition);
                            }
                        }
                    }
                });

                // Toggles selection only in selection mode. Unlike a row tap, emptying the map
                // here does not leave selection mode.
                cbFile.setOnClickListener(v -> {
                    int adapterPosition = getAdapterPosition();

                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        if (selectMode) {
                            if (!selectedItems.get(adapterPosition)) {
                                selectedItems.put(adapterPosition, true);
                            } else {
                                selectedItems.delete(adapterPosition);
                            }

                            if (isAllSelected()) {
                                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                            } else {
                                selectButton.setColorFilter(Color.WHITE);
                            }
                        }
                    }
                });

                // Long-press on a file row enters selection mode with that row selected. Folders
                // are ignored, and the event is always consumed.
                itemView.setOnLongClickListener(v -> {
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        if (items != null && !items.get(adapterPosition).isDirectory()) {
                            selectMode = true;
                            selectedItems.put(adapterPosition, true);
                            selectButton.setVisibility(View.VISIBLE);

                            if (isAllSelected()) {
                                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                            } else {
                                selectButton.setColorFilter(Color.WHITE);
                            }

                            setButtonsMainButtonsVisibility(false);
                            notifyDataSetChanged();
                        }
                        if (docItems != null && !docItems.get(adapterPosition).getFile().isDirectory()) {
                            selectMode = true;
                            selectedItems.put(adapterPosition, true);
                            selectButton.setVisibility(View.VISIBLE);

                            if (isAllSelected()) {
                                selectButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                            } else {
                                selectButton.setColorFilter(Color.WHITE);
                            }

                            setButtonsMainButtonsVisibility(false);
                            notifyDataSetChanged();
                        }
                    }
                    return true;
                });
            }
        }
    }

    /**
     * Read by the back button when currentDir is the root.
     */
    public boolean isCancelOnRoot() {
        return cancelOnRoot;
    }

    public void setCancelOnRoot(boolean cancelOnRoot) {
        this.cancelOnRoot = cancelOnRoot;
    }
}
