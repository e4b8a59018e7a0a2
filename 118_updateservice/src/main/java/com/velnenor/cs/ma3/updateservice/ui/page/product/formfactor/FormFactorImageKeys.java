package com.velnenor.cs.ma3.updateservice.ui.page.product.formfactor;

/**
 * Gives the file location of the form factor images.
 *
 */
interface FormFactorImageKeys {

    /** The directory. */
    static final String DIR = "formfactorimages/";

    /** The name of the big button on image file. */
    static final String ALL_ON = DIR + "formfactor_all_on.png";

    /** The name of the big button off image file. */
    static final String ALL_OFF = DIR + "formfactor_all_off.png";

    /** The name of the small QWERTY on image file. */
    static final String QWERTY_ON = DIR + "formfactor_qwerty_on.png";
    /** The name of the small QWERTY off image file. */
    static final String QWERTY_OFF = DIR + "formfactor_qwerty_off.png";

    /** The name of the small Swivel on image file. */
    static final String SWIVEL_ON = DIR + "formfactor_swivel_on.png";
    /** The name of the small Swivel off image file. */
    static final String SWIVEL_OFF = DIR + "formfactor_swivel_off.png";

    /** The name of the small Stick on image file. */
    static final String STICK_ON = DIR + "formfactor_stick_on.png";
    /** The name of the small Stick off image file. */
    static final String STICK_OFF = DIR + "formfactor_stick_off.png";

    /** The name of the small Slider on image file. */
    static final String SLIDER_ON = DIR + "formfactor_slider_on.png";
    /** The name of the small Slider off image file. */
    static final String SLIDER_OFF = DIR + "formfactor_slider_off.png";
    
    /** The name of the small TouchPhone on image file. */
    static final String TOUCHPHONE_ON = DIR + "formfactor_touch_on.png";
    /** The name of the small TouchPhone off image file. */
    static final String TOUCH_OFF = DIR + "formfactor_touch_off.png";
    
    /** The name of the small Clamshell on image file. */
    static final String CLAMSHELL_ON = DIR + "formfactor_clamshell_on.png";
    /** The name of the small Clamshell off image file. */
    static final String CLAMSHELL_OFF = DIR + "formfactor_clamshell_off.png";
    
    /** The name of the small Accessory on image file. */
    static final String ACCESSORY_ON = DIR + "formfactor_accessory_on.png";
    /** The name of the small Accessory off image file. */
    static final String ACCESSORY_OFF = DIR + "formfactor_accessory_off.png";
    
    /** The name of the small Tablet on image file. */
    static final String TABLET_ON = DIR + "formfactor_tablet_on.png";
    /** The name of the small Tablet off image file. */
    static final String TABLET_OFF = DIR + "formfactor_tablet_off.png";
}
