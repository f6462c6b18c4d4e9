package com.zenvozo.carrymap.base.core.manager.explorer.scanner;

import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.web_utils.stream.Percent;
import com.zenvozo.web_utils.stream.ProgressHandler;

/**
 * A scanner whose folders take sources copied or moved into them.
 */
public interface PasteScanner {

    /** True when the source can be pasted by this scanner. */
    boolean isSuitable(Source source);

    /**
     * Copies the source into the destination, or moves it when move is set, and gives the source
     * of the result. Interrupting the thread stops it with an InterruptedException.
     *
     * @throws java.io.FileNotFoundException when the source is gone
     */
    Source paste(Source destination, Source source, boolean move, ProgressHandler<Percent> percentage)
            throws Exception;
}
