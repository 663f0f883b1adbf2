/*
 * Holds the remote form service's request paths, split into read queries and write operations,
 * which YDClient appends to its configured base URL.
 */
package com.syvono.server.aliwork;

import lombok.AllArgsConstructor;

public class YDConf {

    /**
     * Lombok generates the constructor that stores each constant's path.
     */
    @AllArgsConstructor
    public enum FORM_QUERY {
        retrieve_id("/form/getFormDataById.json"),
        retrieve_process_id("/process/getInstanceById.json"),
        retrieve_list("/form/searchFormDatas.json"),
        retrieve_search_process("/process/getInstances.json");

        public final String path;
    }

    @AllArgsConstructor
    public enum FORM_OPERATION {
        create("/form/saveFormData.json"),
        start("/process/startInstance.json"),
        update("/form/updateFormData.json");

        public final String path;
    }

}
