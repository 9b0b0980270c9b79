/*
 * Handles confirmation of a project file delete: it deletes the file at the given path through the
 * track group, closes the project screen and then cancels the dialog.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class ProjectDeleteDialogListener  implements DialogInterface.OnClickListener  {

    final ActivityProject project;
    final String path;
    ProjectDeleteDialogListener(ActivityProject activityProject,String filePath) {
        project = activityProject;
        path   = filePath;

    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TrackGroup.instance.deleteFile(path);
        project.finish();
        dialogInterface.cancel();
    }
}
