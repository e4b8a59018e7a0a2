package com.velnenor.cs.ma3.client.emma.ui.serviceupdate.search;

import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.ModelName;
import com.velnenor.cs.ma.client.api.product.ProductRepository;
import com.velnenor.cs.ma.fc.core.service.ServiceSearchQuery;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.FreeTextFilterApplier;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.miginfocom.swt.MigLayout;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SearchAndFilterUI {

  private static final String STORED_MODELNAME_KEY = "modelname";   //$NON-NLS-1$
  private static final String STORED_FREETEXT_KEY = "freetext";     //$NON-NLS-1$

  private final ProductRepository aProductRepo;
  private final ServiceSearcher aSearchCallback;
  private final IDialogSettings aDialogSettings;

  private Composite aUIComp;
  private List<ModelName> aModelNames;
  private ModelName aSelectedModelName;
  private boolean aIsLegacyProduct;
  private Text aSearchText;
  private Text aFilterText;
  private String aSearchStr;
  private Label aSearchTextLabel;

  public SearchAndFilterUI(ProductRepository pProductRepo, ServiceSearcher pSearchCallback,
      IDialogSettings aDialogSettings) {
    this.aProductRepo = pProductRepo;
    this.aSearchCallback = pSearchCallback;
    this.aDialogSettings = aDialogSettings;

    aIsLegacyProduct = true;
    aSelectedModelName = null;
  }

  /**
   * Add a filter applier to this search and filter UI. When the user types into the filter text
   * box, an 'applyTextFilter' event will be triggered on the filter applier
   *
   * @param aFilterApplier the filter applier
   */
  public void addFilterApplier(final FreeTextFilterApplier aFilterApplier) {
    // Escape clears the text on key press, and the filter runs on key release so it sees the
    // updated text, including after a clear.
    aFilterText.addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent pEvent) {
        if (pEvent.keyCode == SWT.ESC) {
          aFilterText.setText("");   //$NON-NLS-1$
        }
      }

      @Override
      public void keyReleased(KeyEvent pEvent) {
        String vFulltext = aFilterText.getText();
        aFilterApplier.applyTextFilter(vFulltext);
      }
    });

    // This is not a dialog, don't let the ESCAPE key traverse out of the text box
    aFilterText.addTraverseListener(pEvent -> {
      if (pEvent.detail == SWT.TRAVERSE_ESCAPE) {
        pEvent.doit = false;
      }
    });
  }


  /**
   * Stays disabled while there are no models, whatever is requested. It requires createUI to have
   * run first.
   */
  public void setEnabled(boolean aIsEnabled) {
    final boolean vEnable = aIsEnabled && !aModelNames.isEmpty();
    for (Control vChild : aUIComp.getChildren()) {
      vChild.setEnabled(vEnable);
    }
  }


  /**
   * Settings must be loaded first, since the stored search string fills the text box and the
   * stored model decides the first selection.
   */
  public Composite createUI(Composite pParent, FormToolkit aToolkit) {
    loadSearchSettings();

    // Get all the model names
    aModelNames = getSortedModelList();

    aUIComp = aToolkit.createComposite(pParent);
    aUIComp.setLayout(new MigLayout("ins 0 7 0 7")); //$NON-NLS-1$
    aToolkit.paintBordersFor(aUIComp);

    // Create model select combo
    aToolkit.createLabel(aUIComp, EmmaUIMessages.SearchInputComposite_Model);

    final ComboViewer vModelViewer = new ComboViewer(aUIComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
    vModelViewer.setContentProvider(new ArrayContentProvider());
    vModelViewer.setInput(aModelNames);
    vModelViewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object pElement) {
        ModelName vModelName = (ModelName) pElement;
        return vModelName.getValue();
      }
    });

    final Combo vCombo = vModelViewer.getCombo();
    vCombo.setLayoutData("width 300!, wrap"); //$NON-NLS-1$

    // Create text search input
    aSearchTextLabel = aToolkit.createLabel(aUIComp, EmmaUIMessages.SearchInputComposite_TextSearch);
    aSearchText = aToolkit.createText(aUIComp, aSearchStr);
    aSearchText.setLayoutData("width 300!, wrap");    //$NON-NLS-1$

    // Create button to perform search
    final Button vSearchButton = new Button(aUIComp, SWT.PUSH);
    vSearchButton.setText(EmmaUIMessages.SearchInputComposite_ServerSearch);
    vSearchButton.setLayoutData("sg buttons, right, spanx, width 150!"); //$NON-NLS-1$

    // Create filter text
    Label vFilterLabel = aToolkit
        .createLabel(aUIComp, EmmaUIMessages.ServiceListUIHelper_Filter, SWT.NONE);
    vFilterLabel.setLayoutData("newline 15"); //$NON-NLS-1$

    aFilterText = aToolkit.createText(aUIComp, ""); //$NON-NLS-1$
    aFilterText.setLayoutData("width 300!, wrap"); //$NON-NLS-1$
    aFilterText
        .setToolTipText(EmmaUIMessages.ServiceListUIHelper_FilterToolTip);

    //Add quicksearch to model combo
    vCombo.addKeyListener(new KeyAdapter() {
      private long aSequenceTimeOut = 0;
      private String aKeySequence;

      @Override
      public void keyPressed(KeyEvent pE) {
        // Any non-alphanumeric key resets the typed prefix.
        if (!Character.isLetterOrDigit(pE.character)) {
          aKeySequence = ""; // Non-character, just reset //$NON-NLS-1$
          return;
        }
        long vNow = System.currentTimeMillis();
        // Keys more than one second apart start a new prefix, e.g. "x" then "p" within a second
        // searches for "xp".
        if (vNow > aSequenceTimeOut) {
          aKeySequence = ""; //Timeout -> start a new sequence //$NON-NLS-1$
        }

        // Add current key to the key sequence
        aKeySequence += Character.toLowerCase(pE.character);
        aSequenceTimeOut = vNow + 1000;

        int vIndex = 0;
        for (ModelName vName : aModelNames) {
          // Matches are case-insensitive; the first model in sorted order that starts with the
          // prefix is selected.
          if (vName.getValue().toLowerCase().startsWith(aKeySequence)) {
            // Cancels the combo's own single-letter selection so the prefix match wins.
            pE.doit = false; //Prevent the default select
            vCombo.select(vIndex);
            selectedModel(vName);
            return;
          }
          vIndex++;
        }

        // Nothing found, reset
        aKeySequence = ""; //$NON-NLS-1$
      }
    });


    // Add selection change to model combo
    vCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent pE) {
        int vIndex = vCombo.getSelectionIndex();
        // An index of -1 means nothing is selected and clears the model.
        if (vIndex < 0) {
          selectedModel(null);
        } else {
          selectedModel(aModelNames.get(vIndex));
        }
      }
    });

    // Add support for hitting ESCAPE when in the search text input box
    aSearchText.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent pEvent) {
        if (pEvent.keyCode == SWT.ESC) {
          aSearchText.setText(""); //$NON-NLS-1$
        } else if (pEvent.keyCode == SWT.CR) {
          search();
        }
      }
    });

    // This is not a dialog, don't let the ESCAPE key traverse out of the text box
    aSearchText.addTraverseListener(pEvent -> {
      if (pEvent.detail == SWT.TRAVERSE_ESCAPE) {
        pEvent.doit = false;
      }
    });

    // Add selection listener to handle press on search button
    vSearchButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent pE) {
        search();
      }
    });


    // Set model selection
    if (!aModelNames.isEmpty()) {
      int vIndex = -1;
      if (aSelectedModelName != null) {
        vIndex = aModelNames.indexOf(aSelectedModelName);
      }
      if (vIndex == -1) {
        vIndex = 0;
      }
      vCombo.select(vIndex);
      ModelName vSelectedName = aModelNames.get(vIndex);
      selectedModel(vSelectedName);
    }

    return aUIComp;
  }

  private List<ModelName> getSortedModelList() {
    return aProductRepo
        .getAllModels()
        .stream()
        .map(Model::getName)
        .sorted()
        .collect(Collectors.toList());
  }

  /**
   * Settings are stored before querying, so the last input is kept even if the search fails.
   */
  private void search() {
    aSearchStr = aSearchText.getText();
    storeSearchSettings();

    // The model id stays null when there is no selected model or the repository has no model of
    // that name.
    Optional<Model> vModel = aProductRepo.findModelByName(aSelectedModelName);
    String vModelId = null;
    if (vModel.isPresent()) {
      vModelId = vModel.get().getModelId();
    }

    final ServiceSearchQuery vQuery;
    vQuery = new ServiceSearchQuery(aIsLegacyProduct, aSelectedModelName, vModelId, aSearchStr);

    // Start the search in a separate thread
    new Thread(() -> aSearchCallback.doSearch(vQuery), "ServiceSearchThread").start(); //$NON-NLS-1$

  }

  /**
   * The label and tooltip are reset on every selection and the layout is refreshed to fit them.
   */
  private void selectedModel(ModelName pModelName) {
    aSelectedModelName = pModelName;
    aSearchTextLabel.setText(EmmaUIMessages.SearchInputComposite_TextSearch);
    aSearchText.setToolTipText(EmmaUIMessages.SearchInputComposite_TextSearchToolTip);
    aUIComp.layout();
  }

  /**
   * Load the search settings.
   */
  void loadSearchSettings() {
    // Read model name
    String vModelNameStr = aDialogSettings.get(STORED_MODELNAME_KEY);
    if (vModelNameStr != null) {
      aSelectedModelName = new ModelName(vModelNameStr);
    } else {
      aSelectedModelName = null;
    }

    // Read search string
    aSearchStr = aDialogSettings.get(STORED_FREETEXT_KEY);
    if (aSearchStr == null) {
      aSearchStr = ""; //$NON-NLS-1$
    }
  }

  /**
   * Save the search settings in the storage backend.
   */
  void storeSearchSettings() {
    // Store model name
    if (aSelectedModelName != null) {
      aDialogSettings.put(STORED_MODELNAME_KEY, aSelectedModelName.getValue());
    }

    // Store search string
    aDialogSettings.put(STORED_FREETEXT_KEY, aSearchStr);
  }

}
