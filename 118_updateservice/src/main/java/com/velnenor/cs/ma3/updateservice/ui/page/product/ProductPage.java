/*
 * Builds the product selection page, where the user picks a product by form factor image, by
 * market name in a combo box, or by a cell in a product table, and then goes back or forward
 * through an ActionCallback. The three inputs are kept in step through a shared
 * ActiveModelNotifier. Selections are pushed into it with their source component, and its
 * CLEAR_EVENT and PRODUCT_EVENT notifications come back to propertyChange, which updates the other
 * widgets. The form factor panel filters the table through a map, built once, from each form
 * factor to its products. Enter or a double click on a product cell goes forward, as does the Next
 * button.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product;

import com.velnenor.cs.ma.domain.product.FormFactor;
import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback.Navigate;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.SupportedProducts;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.page.product.formfactor.FormFactorFinder;
import com.velnenor.cs.ma3.updateservice.ui.page.product.formfactor.FormFactorPanel;
import com.velnenor.cs.ma3.updateservice.ui.page.product.model.ActiveModelNotifier;
import com.velnenor.cs.ma3.updateservice.ui.page.product.table.ProductTable;
import com.velnenor.cs.ma3.updateservice.ui.page.product.table.ProductTableModel;
import com.velnenor.cs.ma3.updateservice.ui.page.product.table.ProductTableSelectionListener;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButtonType;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextLabel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The page is its own listener for table selection, model property changes and combo box actions,
 * so each handler tells its events apart by property name or source type.
 */
class ProductPage extends USPagePanel implements ListSelectionListener,
        PropertyChangeListener, ActionListener {

    private static final long serialVersionUID = -9140546972271157441L;
    private final SupportedProducts aSupportedProducts;
    private final USButton aBackButton;
    private final List<Product> aListOfAllProducts;
    private final USButton aNextButton;
    private final ActionCallback<Navigate> aCallback;
    private final ProductTable aProductTable;
    /**
     * After construction it holds a list, possibly empty, for every FormFactor value, so a lookup
     * with a non-null form factor finds an entry.
     */
    private final Map<FormFactor, List<Product>> aFormFactorProductMap;
    /**
     * The list currently shown in the table; it is replaced when the form factor changes.
     */
    private List<Product> aList;
    private final FormFactorPanel aFormFactorPanel;
    private final ProductComboBox aProductComboBox;
    private final ActiveModelNotifier aActiveModel;

    ProductPage(
            SupportedProducts pSupportedProducts,
            ActionCallback<Navigate> pCallback) {
        super(new MigLayout("fill, insets 0 0 0 0, gap 0! 0!"));

        aFormFactorProductMap = new HashMap<FormFactor, List<Product>>();

        // Only the product source is checked for null here.
        if (pSupportedProducts == null) {
            throw new IllegalArgumentException("product list cannot be null");
        }

        aCallback = pCallback;
        aSupportedProducts = pSupportedProducts;
        aActiveModel = new ActiveModelNotifier();
        //
        // Title: Select product by type
        //
        JLabel vSelectByTypeLabel = new JLabel(USMessages.Product_Select_By_Type);
        WrappingTextLabel vGoDirectlyToLabel = new WrappingTextLabel(
                USMessages.Product_Go_Directly_To, 140);

        add(vSelectByTypeLabel);
        JSeparator vSeparator = new JSeparator(SwingConstants.VERTICAL);
        vSeparator.setFocusable(false);
        // The separator spans the label row and the row below it, dividing the form factor panel
        // on the left from the combo box on the right.
        add(vSeparator, "gapx 10 10, gapy 5 5, spany 2, growy");
        add(vGoDirectlyToLabel, "wrap");
        vGoDirectlyToLabel.updateSize();
        //
        // Left panel: Form factor images
        //
        aListOfAllProducts = aSupportedProducts.getAllSortedByDate();
        // Only form factors that occur among the products are offered as images.
        Set<FormFactor> vFormFactorsInList = FormFactorFinder.getFormFactors(aListOfAllProducts);

        aFormFactorPanel = new FormFactorPanel(aActiveModel, vFormFactorsInList);
        addPropertyChangeListenerToFormFactorPanel();
        // The page reacts to the shared model's clear and product events in propertyChange.
        aActiveModel.addPropertyChangeListener(ActiveModelNotifier.CLEAR_EVENT,this);
        aActiveModel.addPropertyChangeListener(ActiveModelNotifier.PRODUCT_EVENT,this);
        add(aFormFactorPanel);
        //
        // Right panel top: Product dropdown panel
        //
        aProductComboBox = new ProductComboBox(aSupportedProducts.getAllMarketNames());
        // The listener is registered after the combo box is filled, so building its items does not
        // run actionPerformed.
        aProductComboBox.addActionListener(this);
        // The combo box has a fixed 200 pixel width, and wrap ends the row so the table starts a
        // new one.
        add(aProductComboBox,"wrap, width 200!");
        //
        // Right panel large: Product table
        //
        aList = aListOfAllProducts;
        // The map is built from the same date-sorted list, so each form factor's list keeps that
        // order.
        createMapWithFormFactorProducts(aListOfAllProducts);
        ProductTableModel vModel = new ProductTableModel(aListOfAllProducts);
        aProductTable = new ProductTable(vModel);

        addKeyListenerToProductTable(vModel);
        addMouseListenerToProductTable(vModel);

        // Both the row and the column selection models report here because a product is identified
        // by a cell, so moving to another column in the same row can change the selected product.
        aProductTable.getSelectionModel().addListSelectionListener(this);
        aProductTable.getColumnModel().getSelectionModel().addListSelectionListener(this);

        JScrollPane vScrollPane = new JScrollPane(aProductTable);
        // A separate viewport replaces the scroll pane's own so it can be opaque white, and that
        // colour shows wherever the table does not cover the view.
        JViewport vViewport = new JViewport();

        vViewport.setView(aProductTable);
        vViewport.setOpaque(true);
        vViewport.setBackground(USColors.WHITE);
        vScrollPane.setViewport(vViewport);

        add(vScrollPane, "span, growx, growy");
        //
        // Init buttons
        //
        aBackButton = new USButton(USMessages.Button_Previous, USButtonType.BACK);
        aBackButton.setName("Back_Button");
        aBackButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pE) {
                aCallback.callback(Navigate.Back);
            }
        });
        aNextButton = new USButton(USMessages.Button_Next, USButtonType.FORWARD);
        aNextButton.setName("Next_Button");
        aNextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pE) {
                aCallback.callback(Navigate.Next);
            }
        });
        // Next starts disabled; the selection listener built below is given both the table and
        // this button.
        aNextButton.setEnabled(false);
        ProductTableSelectionListener vProductTableSelectionListener =
                new ProductTableSelectionListener(
                aProductTable,
                aNextButton);
        aProductTable.getSelectionModel().addListSelectionListener(vProductTableSelectionListener);
        vSelectByTypeLabel.setFont(USFonts.plain(12));
        vGoDirectlyToLabel.setFont(USFonts.plain(12));
        vSelectByTypeLabel.setForeground(USColors.GREY_13);
        vGoDirectlyToLabel.setForeground(USColors.GREY_13);
    }

    private void addPropertyChangeListenerToFormFactorPanel() {
        // Listens to every property change of the panel rather than one named property, and skips
        // any event whose old value is null.
        aFormFactorPanel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pEvent) {
                if(pEvent.getOldValue() != null) {

                FormFactor vFormFactor = aFormFactorPanel.getSelectedFormFactor();

                if(vFormFactor != null)
                    aActiveModel.setSelectedFormFactor(vFormFactor);

                // The map has a list for every form factor, so null here means no form factor is
                // selected, and the table falls back to all products sorted by date.
                aList = aFormFactorProductMap.get(vFormFactor);

                if(aList == null)
                    aList = aSupportedProducts.getAllSortedByDate();

                ProductTableModel vTableModel = (ProductTableModel)aProductTable.getTableModel();

                // The combo box and the table selection are reset before the rows change, so the
                // selection handlers see an empty selection and not a row index into the new list.
                // The combo box reset lands on index 0, which actionPerformed ignores.
                aProductComboBox.clearProduct();
                aProductTable.clearSelection();
                vTableModel.setProducts(aList);
                }
            }
        });
    }

    /**
     * Enter is consumed so the table's own Enter action does not run, and it moves forward only
     * when the selected cell holds a Product. Tab and Shift+Tab are consumed so the table does not
     * step between cells; instead Tab moves focus to the Back button and Shift+Tab to the combo
     * box.
     */
    private void addKeyListenerToProductTable(final ProductTableModel pModel) {
        aProductTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent pEvent) {
                int vKeyCode = pEvent.getKeyCode();

                if (vKeyCode == KeyEvent.VK_ENTER) {
                    pEvent.consume();
                    int vColumn = aProductTable.getSelectedColumn();
                    int vRow = aProductTable.getSelectedRow();

                    if (pModel.getValueAt(vRow, vColumn) instanceof Product) {
                        aCallback.callback(Navigate.Next);
                    }
                } else if (vKeyCode == KeyEvent.VK_TAB) {
                    // user pressed tab, move focus out of the table
                    if (pEvent.isShiftDown()) {
                        aProductComboBox.requestFocusInWindow();
                    }
                    else {
                        aBackButton.requestFocusInWindow();
                    }
                    pEvent.consume();
                }
            }

            @Override
            public void keyReleased(KeyEvent pE) {
            }
        });
    }

    /**
     * Only double clicks go forward, and only on a cell holding a Product; single clicks act
     * through the selection listeners.
     */
    private void addMouseListenerToProductTable(final ProductTableModel pModel) {
        aProductTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent pEvent) {

                if (pEvent.getClickCount() == 2) {
                    int vRow = aProductTable.rowAtPoint(new Point(pEvent.getX(), pEvent.getY()));
                    int vColumn = aProductTable.columnAtPoint(new Point(pEvent.getX(), pEvent
                            .getY()));

                    if (pModel.getValueAt(vRow, vColumn) instanceof Product) {
                        aCallback.callback(Navigate.Next);
                    }
                }
            }
        });
    }

    /**
     * An unknown name is ignored. The selection is queued with invokeLater, so it runs on the
     * event thread after the events already queued, which also lets ProductPresenter call this
     * before the page is shown.
     */
    public void setUserChoicePhoneSelection(String pPhoneProductName) {
        final Product vProductByName = aSupportedProducts.getProductByName(pPhoneProductName);

        if (vProductByName == null) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                aProductTable.selectAndScrollToProduct(vProductByName);
            }
        });
    }
    /**
     * Each FormFactor value gets its own list of the matching products, in input order, and the
     * list is empty if no product has that form factor. For example, products P1 and P2 of one
     * form factor give that key [P1, P2] and give every other key an empty list.
     */
    private void createMapWithFormFactorProducts(List<Product> pProductList) {
        for(int i = 0; i < FormFactor.values().length; i++) {
                FormFactor nextFF = FormFactor.values()[i];
                List<Product> vFormFactorProductList = new ArrayList<Product>();
                for(Product nextProduct : pProductList)
                    if(nextProduct.getFormFactor().equals(nextFF))
                        vFormFactorProductList.add(nextProduct);
                        aFormFactorProductMap.put(nextFF, vFormFactorProductList);
        }
    }

    @Override
    public void setDisplayed(PageContext pPageContext) {
        // Footer buttons are handed to the page context each time the page is displayed, and focus
        // starts on the combo box.
        pPageContext.setHeaderInfo(USMessages.Product_SelectProduct, "", FlowStep.Product);
        pPageContext.setFooterButtons(aBackButton, aNextButton);
        aProductComboBox.requestFocusInWindow();
    }

    /**
     * Reads the shared model, so it returns the last product set from the table or the combo box,
     * not the current table selection.
     */
    public Product getLastSelectedProduct() {
        return aActiveModel.getProduct();
    }

    @Override
    public String getPageName() {
        return "ProductPage";
    }

    @Override
    public void addNotify() {
        // Lays out and repaints once the page joins a displayable component hierarchy.
        super.addNotify();
        validate();
        repaint();
    }

    @Override
    public void valueChanged(ListSelectionEvent pEvent) {
        // Adjusting events are skipped, so a drag reports only its final cell; events from both
        // the row and the column models arrive here.
        if (!((ListSelectionModel)pEvent.getSource()).getValueIsAdjusting()) {
            Product vSelectedProduct = getSelectedProductInTable();


            if (vSelectedProduct != null) {
                // The table is passed as the source, which propertyChange uses to show the product
                // in the combo box.
                aActiveModel.setProduct(aProductTable, vSelectedProduct);
            } else {
                aActiveModel.clearLastSelectedProduct(aProductTable);
            }
        }

    }

    /**
     * Returns null when no row or column is selected or when the selected cell holds something
     * other than a Product. The loop body runs only once, because both of its paths break.
     */
    private Product getSelectedProductInTable() {
        Product vSelectedProduct = null;
        int vRow = aProductTable.getSelectedRow();
        int vColumn = aProductTable.getSelectedColumn();

        boolean vCanDetermineSelectedProduct = vRow != -1 && vColumn != -1;

        if (vCanDetermineSelectedProduct) {
            TableModel vTableModel = aProductTable.getModel();
            Object vSelectedObject = ((ProductTableModel)vTableModel).getValueAt(vRow, vColumn);

            for (;;) {
                if (vSelectedObject instanceof Product) {
                    vSelectedProduct = (Product)vSelectedObject;
                    break;
                }

                break;
            }
        }

        return vSelectedProduct;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pEvent) {

        // The new value is cast for every event, so a CLEAR_EVENT's new value must also be null or
        // a Product.
        Product vProduct = (Product) pEvent.getNewValue();
        String vProperty = pEvent.getPropertyName();

        if (vProperty.equals(ActiveModelNotifier.CLEAR_EVENT)) {
            aProductComboBox.setSelectedIndex(0);
            aProductTable.clearSelection();
        }

        if (vProperty.equals(ActiveModelNotifier.PRODUCT_EVENT)) {

            // A product picked in the table is shown in the combo box by its first market name,
            // and that selection runs actionPerformed, so the combo box reports the product as
            // well.
            if(pEvent.getSource() instanceof ProductTable)
                aProductComboBox.setSelectedItem((vProduct.getMarketNames().get(0)));

            if(pEvent.getSource() instanceof ProductComboBox) {

                FormFactor vSelectedFormFactor = aActiveModel.getSelectedFormFactor();

                // When a product chosen in the combo box is outside the current form factor, the
                // form factor returns to its default, the table selects and scrolls to the
                // product, and the combo box is set to the product's first market name. Picking
                // the second market name of such a product therefore ends up showing the first.
                if(!vProduct.getFormFactor().equals(vSelectedFormFactor)) {
                    aActiveModel.setDefaultFormFactor(this);
                    aProductTable.selectAndScrollToProduct(vProduct);
                    aProductComboBox.setSelectedItem(vProduct.getMarketNames().get(0));
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent pEvent) {

        // Only the combo box has this page as an action listener, so the source cast holds.
        @SuppressWarnings("unchecked")
        JComboBox <MarketName> vColl = (JComboBox<MarketName>) pEvent.getSource();
        MarketName vName;

        // Index 0 is the placeholder, so resets made through clearProduct or CLEAR_EVENT do
        // nothing here.
        if(vColl.getSelectedIndex() != 0) {
            vName = (MarketName) vColl.getSelectedItem();

            Product vProductForMarketName = aSupportedProducts.getProductForMarketName(vName);

            // A product outside the selected form factor first resets the form factor to the
            // default. The product is then set in the model with the combo box as source, which
            // propertyChange handles.
            if(!(vProductForMarketName.getFormFactor().equals(aActiveModel.getSelectedFormFactor())))
                aActiveModel.setDefaultFormFactor(aProductComboBox);

            aActiveModel.setProduct(aProductComboBox, vProductForMarketName);
        }
    }
}
