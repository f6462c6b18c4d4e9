/*
 * Copies or moves a source into a destination in the background by delegating to
 * PasteScanner.paste, passing the move flag and the task itself. The progress text is "moving" or
 * "copying", chosen from isMove. The pasted Source comes back in a Result, and known failures
 * become user messages. Progress updates are received but not displayed.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.Result;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.ProgressFragment;
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.PasteScanner;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.web_utils.stream.Percent;

import java.io.FileNotFoundException;

public class PasteTask extends Task<Void, Percent, Result<Source>> {

    private final int messageResId;
    private final PasteScanner scanner;

    private final Source destination;
    private final Source source;
    private final boolean isMove;
    private final ProgressFragment fragment;

    public PasteTask(ProgressFragment fragment, PasteScanner scanner,
                     Source destination, Source source, boolean isMove) {
        super(fragment.getDisposeHelper());
        this.fragment = fragment;
        this.scanner = scanner;
        this.destination = destination;
        this.source = source;
        this.isMove = isMove;
        // The message is chosen once here, so onPreExecute just looks it up.
        this.messageResId = isMove ? R.string.msg_moving : R.string.msg_copying;
    }

    @Override
    protected void onPreExecute() {
        try {
            // Any failure to show progress is swallowed so the paste still runs.
            fragment.showProgress(ADE.getString(messageResId), this);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected Result<Source> onBackground(Void... voids) throws InterruptedException {
        try {
            return new Result<>(scanner.paste(destination, source, isMove, this));
        } catch (InterruptedException e) {
            throw e;
        } catch (FileNotFoundException ignore) {
            // A missing source produces an attention message that names the source pointer.
            String msg = ADE.getString(R.string.msg_source_not_found, source.getPointer());
            return new Result<>(new Message(R.string.header_attention, msg));
        } catch (Exception ignore) {
            // Every other failure maps to a copy-failed or move-failed message, depending on
            // isMove.
            return new Result<>(new Message(R.string.header_sorry,
                    isMove ? R.string.msg_failed_move_operation : R.string.msg_failed_copy_operation));
        }
    }

    @Override
    protected void onProgressUpdate(Percent... progress) {

    }

    @Override
    protected void onFinished(Result<Source> result) {
        // Progress is hidden whatever the result.
        fragment.hideProgressDialog();
    }
}
