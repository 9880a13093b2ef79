/*
 * Keeps percentage seek bars summing to 100: the dialog's meSeekBar gets whatever the other bars
 * leave, and each other bar is capped to match.
 */
package com.dradanex.views.library;

import com.dradanex.widget.TextSeekBar;

final class SeekBarSyncListener implements TextSeekBar.OnSeekBarChangeListener {
   final AllocDialogFragment dialogFragment;

   SeekBarSyncListener(AllocDialogFragment dialogFragment) {
      this.dialogFragment = dialogFragment;
   }

   @Override
   public final void onProgressChanged() {
      int totalProgress = 0;

      for(TextSeekBar seekBar : dialogFragment.otherSeekBars) {
         totalProgress += seekBar.getProgress();
      }

      if(totalProgress <= 100) {
         dialogFragment.meSeekBar.setProgress(100 - totalProgress);
      }

      for(TextSeekBar seekBar : dialogFragment.otherSeekBars) {
         // E.g. bars at 30 and 50 give a total of 80, so the 30 bar caps at 50.
         seekBar.setMaxProgress(100 - totalProgress + seekBar.getProgress());
      }
   }
}
