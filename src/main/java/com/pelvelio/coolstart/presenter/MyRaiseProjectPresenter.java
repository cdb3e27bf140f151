/*
 * Declares loading projects, deleting one by ID, and adding a dynamic with content and paths.
 */
package com.pelvelio.coolstart.presenter;

import java.util.LinkedList;

public interface MyRaiseProjectPresenter {

    void getMyRaiseProject();

    void submitDeleteMyRaiseProject(String projectID);

    void submitMyRaiseProjectDynamic(String projectID,String content,LinkedList<String> pathList);
}
