package com.syvono.server.aliwork;

import lombok.AllArgsConstructor;

public class YDConf {

    @AllArgsConstructor
    public enum FORM_QUERY {
        retrieve_id("/yida_vpc/form/getFormDataById.json"),
        retrieve_process_id("/yida_vpc/process/getInstanceById.json"),
        retrieve_list("/yida_vpc/form/searchFormDatas.json"),
        retrieve_search_process("/yida_vpc/process/getInstances.json");

        public final String path;
    }

    @AllArgsConstructor
    public enum FORM_OPERATION {
        create("/yida_vpc/form/saveFormData.json"),
        start("/yida_vpc/process/startInstance.json"),
        update("/yida_vpc/form/updateFormData.json");

        public final String path;
    }

}
