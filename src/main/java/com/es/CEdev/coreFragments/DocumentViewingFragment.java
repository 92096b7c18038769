/*
 * Displays a PDF in a reader view with a control bar and lets the user share a saved copy.
 * onCreateView builds the reader and control views, restores the source from saved state and takes
 * the bytes from the preferences store. It then opens either those bytes or the URI, depending on
 * loadingFromStream. The reader listener adds both views to the container only after a successful
 * load, asks for a password and reopens the same source when the password is wrong, and keeps the
 * control bar's mode and page number in step with the reader. shareDocument writes the document to
 * app-specific external storage and sends it through a chooser. onDestroy deletes that copy,
 * clears the reader and writes a storage-permission preference.
 */
package com.es.CEdev.coreFragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.epapyrus.plugpdf.PasswordDialog;
import com.selveno.presentation.R;
import com.epapyrus.plugpdf.SimpleReaderControlView;
import com.epapyrus.plugpdf.core.CoordConverter;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotToolTransform;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.ReaderListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.es.CEdev.framework.BaseFragment;

import resources.ColorRes;
import resources.IdRes;
import app.resources.ViewIds;
import app.util.AppPreferences;
import app.util.AppUtils;

import logging.Logger;

import java.io.File;

import koin.locator.ServiceLocator;

import analytics.Analytics;

public class DocumentViewingFragment extends BaseFragment {

  /**
   * Used when loadingFromStream is false; saved and restored across recreation under the key
   * documentURI.
   */
  public String documentUri;

  /**
   * Replaced in onCreateView with the store's latest PDF, so any value set earlier is overwritten;
   * the password retry reopens these same bytes.
   */
  public byte[] data;

  public String documentName;
  /**
   * Chooses the byte array over documentUri, both for opening the document and for naming the
   * shared file.
   */
  public boolean loadingFromStream;
  private RelativeLayout container;
  private View rootView;
  private ReaderView readerView;
  private SimpleReaderControlView controlView;
  private Context context;
  private Logger logger;
  private ImageButton shareButton;
  private File sharedFile;
  private View.OnClickListener onShareClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      shareDocument();
    }
  };

  /**
   * Writes the storage-permission-request preference; onDestroy passes true.
   */
  private void setReadingState(boolean value) {
    AppPreferences store = ServiceLocator.get(AppPreferences.class);
    store.setUserFirstPermissionRequestStorage(getActivity(), value);
  }

  private ReaderListener readerListener = new ReaderListener() {
    @Override
    public void onSingleTapUp(MotionEvent e) {
      // While the transform annotation tool is active, taps are left to that tool and the control
      // bar is not toggled.
      if (readerView.getAnnotToolType() instanceof AnnotToolTransform) {
        return;
      }

      controlView.toggleControlTabBar();
    }

    @Override
    public void onDoubleTapUp(MotionEvent e) {
    }

    @Override
    public void onChangeZoom(double v) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onScroll(int vertical, int horizontal) {
    }

    @Override
    public void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode pageDisplayMode, int beforePageNum) {
      // Mirrors each reader display mode onto the control view; a mode not listed here leaves the
      // control view unchanged.
      if (pageDisplayMode == BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL) {
        controlView.setHorizontalMode();
      } else if (pageDisplayMode == BasePlugPDFDisplay.PageDisplayMode.VERTICAL) {
        controlView.setVerticalMode();
      } else if (pageDisplayMode == BasePlugPDFDisplay.PageDisplayMode.CONTINUOS) {
        controlView.setContinuosMode();
      } else if (pageDisplayMode == BasePlugPDFDisplay.PageDisplayMode.BILATERAL_VERTICAL) {
        controlView.setBilateralVerticalMode();
      } else if (pageDisplayMode == BasePlugPDFDisplay.PageDisplayMode.BILATERAL_HORIZONTAL) {
        controlView.setBilateralHorizontalMode();
      } else if (pageDisplayMode == BasePlugPDFDisplay.PageDisplayMode.BILATERAL_REALISTIC) {
        controlView.setBilateralRealisticMode();
      } else if (pageDisplayMode == BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL) {
        controlView.setThumbnailMode();
      }
    }

    @Override
    public void onLoadFinish(DocumentState.OPEN open) {
      // The views are added only on success, so a failed or password-protected open leaves the
      // container empty at this point.
      if (open == DocumentState.OPEN.SUCCESS) {
        controlView.init(getActivity());
        container.addView(readerView);
        container.addView(controlView);
        CoordConverter.initCoordConverter(getActivity(), readerView);
        // Pages are counted from 0, so this opens the first page.
        goToPage(0);
      } else if (open == DocumentState.OPEN.WRONG_PASSWD) {
        // On a wrong password the same source is reopened with what the user types. Byte-loaded
        // documents are reopened from the stored bytes.
        PasswordDialog dialog = new PasswordDialog(getActivity()) {
          @Override
          public void onInputtedPassword(String password) {
            if (loadingFromStream) {
              readerView.openData(data, data.length, password);
            } else {
              readerView.openUrl(documentUri, password);
            }
          }
        };
        dialog.show();
      }
    }

    @Override
    public void onGoToPage(int pageNum, int pageCount) {
      controlView.updatePageNumber(pageNum, pageCount);
    }

    @Override
    public void onSearchFinish(boolean success) {
      // A successful search while thumbnails are shown switches the control view out of thumbnail
      // mode into horizontal mode.
      if (success && readerView.getPageDisplayMode() == BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL) {
        controlView.setHorizontalMode();
      }
    }
  };

  private File createDocumentFile(Context context, String selectedDocName) {
    // Uses the app-specific external files directory; mkdirs leaves an existing folder unchanged,
    // so repeated shares write into the same place.
    File folderDir = context.getExternalFilesDir(null);

    File docFolderDir = new File(folderDir.getAbsolutePath() + "/documents/InstroList");

    docFolderDir.mkdirs();
    return new File(docFolderDir, selectedDocName);
  }

  private String getFileName(String uri) {
    String fileName = "";
    // Keeps the text after the last slash: 'files/manual.pdf' gives 'manual.pdf', and a string
    // with no slash is returned whole.
    String partFileNames[] = uri.split("/");

    fileName = partFileNames[partFileNames.length - 1];
    return fileName;
  }

  private void styleTopBar() {
    // Colours the top bar, shows it at 70 percent opacity and hides the thumbnail, edit and
    // end-spacer controls.
    controlView.rlTopBarLayout.setBackgroundColor(AppUtils.getColorCompat(context, ColorRes.top_bar_background));
    controlView.show();
    controlView.rlTopBarLayout.setAlpha(0.7f);
    controlView.mPageNumberView.setTextColor(AppUtils.getColorCompat(context, ColorRes.page_number_text));
    controlView.mPageThumbnail.setVisibility(View.GONE);
    controlView.mEditButton.setVisibility(View.GONE);
    controlView.mTopBarSpaceEnd.setVisibility(View.GONE);
  }

  private String getDocumentNameOrDefault(String documentName) {
    String defaultName = "document.pdf";
    // Any name that AppUtils does not accept as a PDF name is replaced with document.pdf.
    if (!AppUtils.isPdfFileName(documentName)) {
      return defaultName;
    }
    return documentName;
  }

  @Override
  protected int getLayoutId() {
    return ViewIds.fragment_document_viewing;
  }

  public void goToPage(int pageNum) {
    readerView.goToPage(pageNum);
  }

  public void shareDocument() {
    // In stream mode the name comes from documentName, otherwise from the last URI segment, and
    // both then pass the PDF-name check; for example 'files/manual.pdf' yields 'manual.pdf', while
    // a rejected name becomes 'document.pdf'.
    String selectedDocName = loadingFromStream ? documentName : documentUri;
    selectedDocName = getFileName(selectedDocName);
    selectedDocName = getDocumentNameOrDefault(selectedDocName);
    sharedFile = createDocumentFile(context, selectedDocName);
    // The reader writes its current document to the file before the content URI is built, so the
    // share target receives this saved copy.
    readerView.saveAsFile(sharedFile.getAbsolutePath());
    // Installs a VM policy built with no detections set, replacing whatever policy was active
    // before.
    final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("application/pdf");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
    Uri magicUri = null;
    try {
      // FileProvider maps the file to a content URI under this authority; it throws
      // IllegalArgumentException when the file is outside the paths configured for that provider.
      magicUri = FileProvider.getUriForFile(
          context,
          context.getApplicationContext().getPackageName() +
              ".com.ibm.watson.developer_cloud.android.provider.provider",
          sharedFile);
    } catch (IllegalArgumentException e) {
      logger.logError(
          Logger.DEFAULT_TAG,
          "shareDocument",
          "The selected file can't be shared: " + sharedFile.toString() + e.getMessage(),
          true);
    }
    // If getUriForFile threw, magicUri is still null here and the chooser is started with a null
    // stream.
    shareIntent.putExtra(Intent.EXTRA_STREAM, magicUri);
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivityForResult(Intent.createChooser(shareIntent, ""), 1);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
    logger = ServiceLocator.get(Logger.class);
    logger.log("DocumentViewingFragment", 'd', "DocumentViewingFragment created");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys are read back in onCreateView; data is not saved because it is reloaded from the
    // store there.
    outState.putString("documentURI", documentUri);
    outState.putBoolean("loadingFromStream", loadingFromStream);
    outState.putString("pdfDocumentName", documentName);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = new View(context);
    rootView = inflater.inflate(getLayoutId(), container, false);

    this.container = (RelativeLayout) rootView.findViewById(IdRes.document_container);
    readerView = new ReaderView(context);
    readerView.setReaderListener(readerListener);


    // The control view is inflated with no parent and is only attached to the container after a
    // successful load.
    controlView = (SimpleReaderControlView) RelativeLayout.inflate(context, R.layout.simple_reader_control, null);
    shareButton = (ImageButton) controlView.findViewById(IdRes.share_button);
    shareButton.setOnClickListener(onShareClickListener);

    // createUILayout binds the control view to the reader before styleTopBar changes its widgets,
    // so styling applies to the built layout.
    controlView.createUILayout(readerView);
    styleTopBar();


    // Saved state overrides the public fields so the same source reopens after recreation; without
    // saved state the values already set on the instance are used.
    if (savedInstanceState != null) {
      documentUri = savedInstanceState.getString("documentURI", "");
      loadingFromStream = savedInstanceState.getBoolean("loadingFromStream", false);
      documentName = savedInstanceState.getString("pdfDocumentName");
    }

    AppPreferences store = ServiceLocator.get(AppPreferences.class);
    // Fetched on every view creation whatever the mode, but only stream mode reads it, including
    // its length.
    data = store.getLatestPdfDocument();

    controlView.setEnableHiddenTopBar(true);

    if (loadingFromStream) {
      // An empty password is tried first; a protected document reports WRONG_PASSWD to
      // onLoadFinish, which then prompts the user.
      readerView.openData(data, data.length, "");
    } else {
      readerView.openUrl(documentUri, "");
    }

    return rootView;
  }

  @Override
  public void onDestroy() {

    // A copy exists only after shareDocument has run, and it stays on disk until the fragment is
    // destroyed.
    if (sharedFile != null) {
      if (sharedFile.exists()) {
        Logger logger = ServiceLocator.get(Logger.class);
        logger.log("DocumentViewingFragment/onActivityResult", 'e',
            " removing pdf located at: " + sharedFile.getAbsolutePath());
        sharedFile.delete();
      }
    }
    // clear runs only when a document was actually opened.
    if (readerView.getDocument() != null) {
      readerView.clear();
    }
    setReadingState(true);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();

    AppPreferences store = ServiceLocator.get(AppPreferences.class);
    store.isFirstStoragePermissionRequest(getActivity());
    // Tracked on each resume, so returning to the viewer counts as another view.
    Analytics.track("Document Viewed");
  }
}
