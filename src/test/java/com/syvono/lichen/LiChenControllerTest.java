/*
 * Exercises the /lichen/form endpoints through MockMvc, with a mock server answering for the
 * remote form service. Each test queues its expected remote requests in order through yida, then
 * calls an endpoint with send; allYidaCallsMade fails any test whose queued requests were not all
 * made.
 */
package com.syvono.lichen;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.client.AutoConfigureMockRestServiceServer;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Setting app-type to APP lets a test tell the configured default from an appType the request
 * supplies itself.
 */
@SpringBootTest(properties = "yida.app-type=APP")
@AutoConfigureMockMvc
@AutoConfigureMockRestServiceServer
class LiChenControllerTest {

    static final String FOUND = "{success:true,result:{totalCount:1}}", NONE = "{success:true,result:{totalCount:0}}",
            DONE = "{success:true,result:'P-9'}";

    @Autowired
    MockMvc mvc;
    @Autowired
    MockRestServiceServer yida;

    /** YDClient posts sent's entries, *Json strings parsed, to path. */
    void yida(String path, String sent, String answer) {
        yida.expect(requestTo("http://localhost:8081" + path)).andExpect(request -> {
            JSONObject body = JSON.parseObject(((MockClientHttpRequest) request).getBodyAsString());
            // YDParam's *Json fields arrive as strings, so they are parsed before comparing;
            // containsAllEntriesOf ignores keys that sent doesn't list.
            body.replaceAll((key, value) -> key.endsWith("Json") ? JSON.parse((String) value) : value);
            assertThat(body).containsAllEntriesOf(JSON.parseObject(sent));
        }).andRespond(withSuccess(answer, MediaType.APPLICATION_JSON));
    }

    ResultActions send(String path, String body) throws Exception {
        return mvc.perform(post("/lichen/form/" + path).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @AfterEach
    void allYidaCallsMade() {
        yida.verify();
    }

    @Test
    void getInstanceAsksFormOrProcessById() throws Exception {
        // The form lookup must carry YOUR_APP_TYPE rather than APP, so that appType comes from the
        // request's parameters, which putIfAbsent keeps.
        yida("/form/getFormDataById.json", "{formInstId:'FINST-1',appType:'YOUR_APP_TYPE'}",
                "{success:true,result:{formInstId:'FINST-1'}}");
        yida("/process/getInstanceById.json", "{formInstId:'P-2'}", "{success:true,result:{formInstId:'P-2'}}");
        // The id decides the path: FINST-1 expects the form lookup, P-2 the process lookup.
        mvc.perform(get("/lichen/form/FINST-1")).andExpect(jsonPath("$.data.formInstId").value("FINST-1"));
        mvc.perform(get("/lichen/form/P-2")).andExpect(jsonPath("$.data.formInstId").value("P-2"));
    }

    @Test
    void wldxCreatesOnlyUnitsNotFound() throws Exception {
        // This first search also checks the appType, systemToken and userId that YDClient adds.
        yida("/form/searchFormDatas.json", "{appType:'APP',systemToken:'YOUR_SYSTEM_TOKEN',"
                + "userId:'YOUR_USER_ID',searchFieldJson:{textField_lgpz4fmf:'C1'}}", FOUND);
        yida("/form/searchFormDatas.json", "{searchFieldJson:{textField_lgpz4fmf:'C2'}}", NONE);
        // C1 is found and gets no save; only C2 is saved, with its name, number and type mapped
        // into form fields.
        yida("/form/saveFormData.json", "{formDataJson:{textField_lgpz6rn1:'乙',textField_lgpz4fmf:'C2',"
                + "selectField_lgpz4fm9:'供应商'}}", DONE);
        send("wldx", """
                {"data": [{"FNumber": "C1"}, {"FName": "乙", "FNumber": "C2", "Type": "供应商"}]}""")
                .andExpect(status().isOk());
    }

    @Test
    void fksqStartsOnlyNewPaymentRequests() throws Exception {
        // A bill number is first searched with approvedResult agree; a hit, as for FKSQ1, ends it.
        yida("/process/getInstances.json", "{searchFieldJson:{textField_lgov75ms:'FKSQ1'},approvedResult:'agree'}", FOUND);
        yida("/process/getInstances.json", "{searchFieldJson:{textField_lgov75ms:'FKSQ2'}}", NONE);
        // With no agreed hit, a RUNNING search follows; FKSQ2 is found there and not started.
        yida("/process/getInstances.json", "{instanceStatus:'RUNNING',approvedResult:''}", FOUND);
        yida("/process/getInstances.json", "{searchFieldJson:{textField_lgov75ms:'FKSQ3'}}", NONE);
        yida("/process/getInstances.json", "{instanceStatus:'RUNNING'}", NONE);
        yida("/process/startInstance.json", "{processCode:'TPROC--4V966QC142J8WYDD9PO74DD2QOME30H0MIQELL1',"
                + "formDataJson:{textField_lgov75ms:'FKSQ3',radioField_lguqzv36:'是',textField_lguqqubv:'张三',"
                + "tableField_leqinlq8:[{numberField_leqinlqa:100,textField_leqinlqb:'货款'}]}}", DONE);
        // CGSQ1 causes no request, and the single-quoted DataTable string must arrive as a parsed
        // array with 100 still a number.
        send("fksq", """
                {"data": [{"FBillNo": "CGSQ1"}, {"FBillNo": "FKSQ1"}, {"FBillNo": "FKSQ2"}, {"FBillNo": "FKSQ3",
                "FCREATORNAME": "张三", "DataTable": "[{'FAPPLYAMOUNTFOR': 100, 'FDescription': '货款'}]"}]}""")
                .andExpect(status().isOk());
    }

    @Test
    void fksqUpdateSendsTheOneField() throws Exception {
        // compId and content become the one entry of updateFormDataJson.
        yida("/form/updateFormData.json", "{formInstId:'P-4',updateFormDataJson:{textField_leqinlqb:'新'}}", DONE);
        send("fksq/update", "{\"formInstId\": \"P-4\", \"compId\": \"textField_leqinlqb\", \"content\": \"新\"}")
                .andExpect(status().isOk());
    }

    @Test
    void yfdStartsOnlyNewPayables() throws Exception {
        yida("/form/searchFormDatas.json", "{searchFieldJson:{textField_ljqs84wy:'Y1'}}", FOUND);
        yida("/form/searchFormDatas.json", "{searchFieldJson:{textField_ljqs84wy:'Y2'}}", NONE);
        // Y2 keeps its field names, and its table string is parsed to an array.
        yida("/process/startInstance.json", "{processCode:'TPROC--MP966K813G9CM4MB9YNWBAQVGR4W3XSY7SQJL2',"
                + "formDataJson:{textField_ljqs84wy:'Y2',tableField_ljqs84xg:[{a:1}]}}", DONE);
        send("yfd", """
                {"data": [{"textField_ljqs84wy": "Y1"}, {"textField_ljqs84wy": "Y2", "tableField_ljqs84xg": "[{'a': 1}]"}]}""")
                .andExpect(status().isOk());
    }

    @Test
    void errorsReachTheCaller() throws Exception {
        // A missing content is refused with 400 before any remote call, naming the field.
        send("fksq/update", "{\"formInstId\": \"P-4\", \"compId\": \"textField_leqinlqb\"}")
                .andExpect(status().isBadRequest())
                .andExpect(result -> assertThat(result.getResolvedException().getMessage()).contains("content"));
        // A reply with success false becomes McException, whose @ResponseStatus gives 400 with the
        // service's errorMsg.
        yida("/form/getFormDataById.json", "{formInstId:'FINST-9'}", "{success:false,errorMsg:'实例不存在'}");
        mvc.perform(get("/lichen/form/FINST-9")).andExpect(status().isBadRequest())
                .andExpect(result -> assertThat(result.getResolvedException().getMessage()).isEqualTo("实例不存在"));
    }

}
