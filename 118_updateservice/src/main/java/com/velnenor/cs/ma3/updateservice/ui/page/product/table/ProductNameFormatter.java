/*
 * Breaks a product name into lines no wider than 112 pixels in the current font, which fits inside
 * the 116 pixel cell. A name that fits stays one line. Otherwise it first tries a split at a '('
 * and then a split at a space. As a last resort it splits at an arbitrary character, which may
 * drop the end of the name.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.product.table;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

class ProductNameFormatter
{
   private static final int MAX_WIDTH = 112;

   static String[] format(final String pName, final Graphics2D pGraphics)
   {
      final Rectangle2D lMaxTextSize = pGraphics.getFontMetrics().getStringBounds(pName, pGraphics);

      // Widths are measured with the graphics' current font, so the caller must set the font
      // first.
      if (lMaxTextSize.getWidth() <= MAX_WIDTH)
         return new String[] {pName};

      return attemptSplittingStrategies(pName, pGraphics);
   }

   private static String[] attemptSplittingStrategies(final String pName,
         final Graphics2D pGraphics)
   {
      String[] lResult = attemptToSplitInTwo(pName, '(', pGraphics);

      if (lResult != null)
         return lResult;

      lResult = attemptToSplitInTwo(pName, ' ', pGraphics);

      if (lResult != null)
         return lResult;

      return fallbackSplitInTwo(pName, pGraphics);
   }

   static String[] attemptToSplitInTwo(final String pName, final char pToken,
         final Graphics2D pGraphics)
   {
      /*
       * Using a strategy to find a split token "(" (e.g. Sony ST23i(1255-3574)) that results in the
       * widest size of the two resulting string possible that still is smaller than MAX_WIDTH.
       */

      int lFrom = pName.lastIndexOf(pToken);
      final FontMetrics lFontMetrics = pGraphics.getFontMetrics();

      // Scans token positions from right to left, so the first position where both halves fit
      // gives the longest first line; for "Sony ST23i(1255-3574)" that is "Sony ST23i" and
      // "(1255-3574)". The token stays at the start of the second half, and position 0 is skipped
      // because it would leave the first half empty.
      while (lFrom > 0)
      {
         final String lName = pName.substring(0, lFrom).trim();
         Rectangle2D lMaxTextSize = lFontMetrics.getStringBounds(lName, pGraphics);

         if (lMaxTextSize.getWidth() <= MAX_WIDTH)
         {
            final String lName2 = pName.substring(lFrom).trim();
            lMaxTextSize = lFontMetrics.getStringBounds(lName2, pGraphics);

            if (lMaxTextSize.getWidth() <= MAX_WIDTH)
               return new String[] {lName, lName2};
         }

         lFrom = pName.lastIndexOf(pToken, lFrom - 1);
      }

      // Null tells the caller to try the next strategy.
      return null;
   }

   static String[] fallbackSplitInTwo(final String pName, final Graphics2D pGraphics)
   {
      /*
       * The fallback is simply getting the longest substring of the name.
       */
      final FontMetrics lFontMetrics = pGraphics.getFontMetrics();

      // Moves the cut one character left at a time until the first part fits.
      for (int lFrom = pName.length() - 1; lFrom > 0; lFrom--)
      {
         final String lName = pName.substring(0, lFrom).trim();
         Rectangle2D lMaxTextSize = lFontMetrics.getStringBounds(lName, pGraphics);

         if (lMaxTextSize.getWidth() <= MAX_WIDTH)
         {
            /*
             * we have found a match
             */
            String lName2 = pName.substring(lFrom).trim();
            lMaxTextSize = lFontMetrics.getStringBounds(lName2, pGraphics);

            // The remainder is shortened from its end until it fits, so trailing characters are
            // lost when the name needs more than two lines.
            while (lMaxTextSize.getWidth() > MAX_WIDTH)
            {
               lName2 = lName2.substring(0, lName2.length() - 1).trim();
               lMaxTextSize = lFontMetrics.getStringBounds(lName2, pGraphics);
            }

            return new String[] {lName, lName2};
         }
      }

      // Reached when no prefix of at least one character fits, or when the name has a single
      // character.
      return new String[] {pName};
   }

   private ProductNameFormatter()
   {
      super();
   }
}
