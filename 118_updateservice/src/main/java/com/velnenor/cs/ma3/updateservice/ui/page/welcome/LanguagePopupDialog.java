/*
 * Lets the user pick a UI language from a grid of labels, one per supported locale whose name its
 * font can render. createContent first builds the labels, which records the widest label text and
 * highlights the one matching the current message locale. It then lays the labels out in
 * fixed-width columns. Clicking a label, or pressing Enter or Space on it, makes it the current
 * selection and closes the dialog with an Ok result. getSelectedLocale then reports that label's
 * locale, or null if none was ever selected.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.welcome;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.updateservice.internal.LocaleInfo;
import com.velnenor.cs.ma3.updateservice.internal.SupportedLocaleInfos;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.dialog.DialogResult;
import com.velnenor.cs.ma3.updateservice.ui.util.FontUtils;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class LanguagePopupDialog extends AbstractPopupDialog
{
    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Widest label text in pixels, raised by each LanguageLabel constructor. It is final only once
     * every label exists, which is why the column width is computed after the first loop in
     * createContent.
     */
    private int aMaxLabelWidth;
    /**
     * The bold, green label; null until a label matches the current locale or the user picks one.
     */
    private LanguageLabel aCurrentLangLabel;

    LanguagePopupDialog()
    {
        super(USMessages.LanguagePopUp_LanguageSettings, USMessages.Button_Cancel);
    }

    @Override
    protected void configureSize(JComponent dialog)
    {
        dialog.setPreferredSize(new Dimension(650, 490));
    }

    @Override
    protected void createContent(JComponent container)
    {
        container.setLayout(new MigLayout("insets 5 0 0 0, fillx"));

        JPanel imagePanel = new JPanel(new MigLayout("insets 0 0 0 0, fillx"));
        imagePanel.setBackground(Color.WHITE);
        ImageIcon worldMapIcon = ImageReader.readImageIcon("worldmap.png");
        imagePanel.add(new JLabel(worldMapIcon), "align center");
        container.add(imagePanel, "width 100%, wrap");

        JLabel selectLangLabel = new JLabel(USMessages.LanguagePopUp_SelectLanguage);
        selectLangLabel.setFont(USFonts.bold(12));
        selectLangLabel.setForeground(USColors.GREY_12);
        container.add(selectLangLabel, "gap 20 5 5 5, spanx, wrap");

        JPanel languagesPanel = new JPanel();
        languagesPanel.setOpaque(false);
        // flowy with wrap 9 fills columns top to bottom, nine labels each. For example, 30
        // languages give four columns holding 9, 9, 9 and 3.
        languagesPanel.setLayout(new MigLayout("flowy, wrap 9, insets 0 20 15 15, gap 10! 5!, left"));

        Locale currentLocale = USMessages.getLocale();
        List<LanguageLabel> languageLabels = new ArrayList<>();
        for (LocaleInfo info : SupportedLocaleInfos.getAll())
        {
            LanguageLabel label = new LanguageLabel(info);
            // Languages whose description cannot be shown in the label's font are left out of the
            // grid and logged.
            if (label.isTextDisplayable())
            {
                // If several supported locales match, each call moves the highlight, so the last
                // match in getAll order stays selected.
                if (isSameLocale(currentLocale, info.getLocale()))
                {
                    setCurrentSelection(label);
                }
                languageLabels.add(label);
            }
            else
            {
                aLogger.warn(UpdateServiceErrorCodes.EC_B6_02A,
                        "Skipping language option: " + info + " since it cannot be displayed.");
            }
        }
        // Adds 10 pixels beyond the widest text, and the trailing ! fixes the width. For example,
        // widest text of 120 gives "width 130!".
        int languageColWidth = aMaxLabelWidth + 10;
        String labelConstraint = "width " + languageColWidth + "!";
        int labelCount = 0;
        for (JLabel l : languageLabels)
        {
            // Only the first 22 labels get the fixed column width; later ones are added with no
            // constraint and take their preferred width.
            if (++labelCount > 22)
            {
                languagesPanel.add(l);
            }
            else
            {
                languagesPanel.add(l, labelConstraint);
            }
            addComponentsToFocusList(l);
        }

        container.add(languagesPanel, "width 100%, center");
    }

    Locale getSelectedLocale()
    {
        // Null when no supported locale matched the current one and the user has not picked a
        // label.
        if (aCurrentLangLabel == null)
        {
            return null;
        }

        return aCurrentLangLabel.getDisplayedLocale();
    }

    /**
     * Restores the previous selection to plain grey before styling the new one, so only one label
     * is ever bold.
     */
    private void setCurrentSelection(LanguageLabel label)
    {
        if (aCurrentLangLabel != null)
        {
            aCurrentLangLabel.setBold(false);
            aCurrentLangLabel.setForeground(USColors.GREY_13);
        }
        aCurrentLangLabel = label;
        aCurrentLangLabel.setBold(true);
        aCurrentLangLabel.setForeground(USColors.GREEN_2);
    }

    /**
     * Always compares language, and compares country only when locale2 names one. Against current
     * en_GB: supported en gives true, en_US gives false, de gives false. Both arguments must be
     * non-null.
     */
    static boolean isSameLocale(Locale locale1, Locale locale2)
    {
        if (!locale1.getLanguage().equals(locale2.getLanguage()))
        {
            return false;
        }

        String locale2Country = locale2.getCountry();
        if (locale2Country != null && !locale2Country.isEmpty())
        {
            return locale2Country.equals(locale1.getCountry());
        }
        return true;
    }

    /**
     * An inner class, so its constructor and listeners can read and update the dialog's selection
     * and maximum width.
     */
    class LanguageLabel extends JLabel
    {
        private static final long serialVersionUID = 1L;
        private final LocaleInfo aLocale;
        private final Font       aFont;
        private final boolean    aIsTextDisplayable;

        LanguageLabel(LocaleInfo locale)
        {
            addFocusListener(new FocusListener()
            {
                @Override
                public void focusLost(FocusEvent e)
                {
                    // Undoes the focus highlight only for labels that are not the current
                    // selection, which keeps its green colour.
                    if (aCurrentLangLabel != LanguageLabel.this)
                    {
                        setForeground(USColors.GREY_13);
                    }
                }

                @Override
                public void focusGained(FocusEvent e)
                {
                    setForeground(USColors.GREEN_2);
                }
            });
            addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    final int keyCode = e.getKeyCode();
                    if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_SPACE)
                    {
                        // Consumed so later key listeners see Enter or Space as handled. It then
                        // selects this label and closes the dialog just as a mouse click does.
                        e.consume();
                        setCurrentSelection(LanguageLabel.this);
                        done(DialogResult.Ok);
                    }
                }
            });
            setName(locale.getLocale() + "_Label");

            aLocale = locale;
            final String text = locale.getDescription();
            this.setText(locale.getDescription());
            setForeground(USColors.GREY_13);
            // The display font comes from FontUtils for this text, and displayability is checked
            // against that same font. So a label is kept only if its own font can render it.
            aFont = FontUtils.getDisplayableFont(USFonts.plain(12), text);
            setFont(aFont);
            aIsTextDisplayable = FontUtils.isDisplayable(aFont, locale.getDescription());

            // Width is measured with a bold 13 font rather than the label's own, and feeds the
            // shared maximum used for the column width.
            final FontMetrics fontMetrics = getFontMetrics(USFonts.bold(13));
            int width = fontMetrics.charsWidth(text.toCharArray(), 0, text.length());
            if (width > aMaxLabelWidth)
            {
                aMaxLabelWidth = width;
            }

            this.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseExited(MouseEvent e)
                {
                    // Hover turns unselected labels green and restores grey on exit; the selected
                    // label stays green either way.
                    if (aCurrentLangLabel != LanguageLabel.this)
                    {
                        setForeground(USColors.GREY_13);
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                    if (aCurrentLangLabel != LanguageLabel.this)
                    {
                        setForeground(USColors.GREEN_2);
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    setCurrentSelection(LanguageLabel.this);
                    done(DialogResult.Ok);
                }
            });
        }

        boolean isTextDisplayable()
        {
            return aIsTextDisplayable;
        }

        void setBold(boolean isBold)
        {
            if (isBold)
            {
                // Bold is derived from the stored base font, so unbolding restores aFont exactly.
                setFont(aFont.deriveFont(Font.BOLD));
            }
            else
            {
                setFont(aFont);
            }
        }

        Locale getDisplayedLocale()
        {
            return aLocale.getLocale();
        }
    }

    @Override
    public void setFocus()
    {
        // Initial focus goes to the inherited done button rather than to a language label.
        aDoneButton.requestFocusInWindow();
    }
}
