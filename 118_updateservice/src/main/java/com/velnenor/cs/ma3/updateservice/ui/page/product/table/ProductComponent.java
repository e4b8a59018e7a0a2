/*
 * Paints one product cell of fixed 116 by 150 size: a reflected product image centred near the
 * top, its market names centred below, and, when selected, a rounded border whose colour shows
 * focus. The image is read once per product and kept in a static map shared by every instance,
 * because the renderer builds a new component for each cell it paints. ProductNameFormatter splits
 * each market name into one or two lines before it is drawn.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product.table;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma.fc.domain.product.MarketName;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Responsible for rendering the body of the cell (model image, name and selected border).
 */
@SuppressWarnings("serial")
class ProductComponent extends JComponent
{
   private static final int ARC_DIAMETER = 8;
   /**
    * The 2.5 pixel stroke, drawn at offset 1 with the size reduced by 3, keeps the border inside
    * the 116 by 150 bounds.
    */
   private static final BasicStroke SELECTED_STROKE = new BasicStroke(2.5f);

   private static final int COMPONENT_WIDTH = 116;
   private static final int COMPONENT_HEIGHT = 150;
   private static final Dimension SIZE = new Dimension(COMPONENT_WIDTH, COMPONENT_HEIGHT);
   private static final long serialVersionUID = 1L;

   private final Product aProduct;
   private final boolean aIsSelected;
   private final boolean aHasFocus;
   private final Font aFont;
   private final Color aFontColor;

   /**
    * Keyed by Product, so lookup relies on its equals and hashCode; nothing in this class removes
    * entries.
    */
   private static final Map<Product, BufferedImage> aReflectedImageCache = new HashMap<Product, BufferedImage>();

   /**
    * Reads the image from the product's URL only on a cache miss, adds the reflection and caches a
    * display-compatible copy; later calls return the cached copy.
    */
   private BufferedImage getReflectedImage(final Product pProduct)
   {
      BufferedImage lReflectedImage = aReflectedImageCache.get(pProduct);

      if (lReflectedImage == null)
      {
         lReflectedImage = createReflection(ImageReader.readImage(pProduct.getImageUrl()));
         aReflectedImageCache.put(pProduct, ImageUtils.toCompatibleImage(lReflectedImage));
      }

      return lReflectedImage;
   }

   private static BufferedImage createReflection(final BufferedImage pImage)
   {
      // The alpha colour and the 1.3 factor are passed straight to ImageUtils.createReflection.
      return ImageUtils.createReflection(pImage, USColors.ALPHA_80, 1.3f);
   }

   /**
    * Constructor
    * 
    * @param pProduct
    *           The product to be represented by this cell.
    * @param pIsSelected
    *           flag that indicates whether the cell is selected or not
    * @param pHasFocus
    *           flag that indicates whether the cell is in focus or not
    */
   ProductComponent(Product pProduct, boolean pIsSelected, boolean pHasFocus)
   {
      aProduct = pProduct;
      aIsSelected = pIsSelected;
      aHasFocus = pHasFocus;
      setName(pProduct.getProductName() + "_ProductComponent");

      aFont = USFonts.bold(12);
      // Selected cells get the darker text colour, chosen once here because a new component is
      // made for each paint.
      if (pIsSelected)
         aFontColor = USColors.BLACK_ALMOST;
      else
         aFontColor = USColors.GREY_13;
   }

   @Override
   protected void paintComponent(final Graphics pGraphics)
   {
      final BufferedImage lImage = getReflectedImage(aProduct);
      final int lImgWidth = lImage.getWidth();
      final Graphics2D lGraphics = (Graphics2D) pGraphics.create();
      lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

      // The image sits 3 pixels higher when selected, at 7 instead of 10.
      int lImgtop;
      if (aIsSelected)
      {
         lImgtop = 7;

         final int lW = COMPONENT_WIDTH - 3;
         final int lH = COMPONENT_HEIGHT - 3;

         // Green border when the selected cell also has focus, grey otherwise.
         if (aHasFocus)
            lGraphics.setColor(USColors.GREEN_2);
         else
            lGraphics.setColor(USColors.GREY_10);

         final Stroke lPreviousStroke = lGraphics.getStroke();
         lGraphics.setStroke(SELECTED_STROKE);

         lGraphics.drawRoundRect(1, 1, lW, lH, ARC_DIAMETER, ARC_DIAMETER);

         // Restoring the stroke keeps the thicker line out of the later text drawing.
         lGraphics.setStroke(lPreviousStroke);
      }
      else
      {
         lImgtop = 10;
      }

      // Centres the image horizontally; an image 80 wide is drawn at x = (116 - 80) / 2 = 18.
      lGraphics.drawImage(lImage, (COMPONENT_WIDTH - lImgWidth) / 2, lImgtop, null);

      drawModelText(lGraphics);
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   private void drawModelText(final Graphics2D pGraphics)
   {
      pGraphics.setFont(aFont);
      pGraphics.setColor(aFontColor);

      final int lHeight = pGraphics.getFontMetrics().getHeight();
      // The first baseline is at y 110, below the image, and each drawn line moves down by the
      // font height.
      int lTextY = 110;

      // Each market name becomes one or two lines, so a product with two names can take up to four
      // lines.
      for (MarketName lMarketName : (List<MarketName>) (List) aProduct.getMarketNames())
      {
         for (String lName : formatAndGetMarketName(lMarketName, pGraphics))
         {
            // 58 is half the component width, so each line is centred; a line wider than 116 gives
            // a negative x, which is clamped to 0 below so the line starts at the left edge.
            int lTextX = (int) (58 - pGraphics.getFontMetrics().getStringBounds(lName, pGraphics)
                  .getWidth() / 2);

            if (lTextX < 0)
               lTextX = 0;

            pGraphics.drawString(lName, lTextX, lTextY);
            lTextY += lHeight;
         }
      }
   }

   private String[] formatAndGetMarketName(final MarketName pMarketName, final Graphics2D pGraphics)
   {
      return ProductNameFormatter.format(pMarketName.getName(), pGraphics);
   }

   /**
    * All three size methods return the same SIZE, so layouts can neither grow nor shrink the cell.
    */
   @Override
   public Dimension getPreferredSize()
   {
      return SIZE;
   }

   @Override
   public Dimension getMaximumSize()
   {
      return SIZE;
   }

   @Override
   public Dimension getMinimumSize()
   {
      return SIZE;
   }
}
