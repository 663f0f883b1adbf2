/*
 * Carries one request's parameters for the remote form service; YDClient serializes it through its
 * Lombok getters, so the field names become the body's keys.
 */
package com.syvono.server.aliwork;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class YDParam {

    private String appType;
    private String systemToken;
    private String formUuid;
    private String formInstId;
    private String processCode;
    /**
     * These *Json fields hold JSON already encoded as text.
     */
    private String searchFieldJson;
    private String formDataJson;
    private String updateFormDataJson;
    private String instanceStatus;
    private String approvedResult;

}
