package com.velnenor.cs.ma3.updateservice.ui.page;

/**
 * Factory that lets each call build a fresh page instance.
 */
public interface PageCreator<T extends USPagePanel> {

    /**
     * @return A new instance of type T.
     */
    T newInstance();

}
