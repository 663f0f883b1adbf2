/*
 * Handles HTTP requests under /lichen and passes them to the injected YDClient as form queries and
 * operations, each one set up by a YDParam built per request or per record. The batch endpoints
 * read a list from the body's "data" key and query before writing each record, so a record the
 * query already finds is not written again. One endpoint reads a form instance by id, and another
 * patches a single field of an existing instance. Every endpoint answers through McR.success.
 */
package com.syvono.lichen.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.syvono.Util.UtilMap;
import com.syvono.server.aliwork.YDConf;
import com.syvono.server.aliwork.YDParam;
import com.syvono.server.common.McException;
import com.syvono.server.common.McR;
import com.syvono.service.aliwork.YDClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/lichen")
@EnableAsync
public class LiChenController {

    @Autowired
    private YDClient ydClient;

    @GetMapping("form/{formInstId}")
    McR getInstanceById(@PathVariable String formInstId) {
        log.info("查询实例详情, {}", formInstId);

        YDParam ydParam = YDParam.builder()
                .appType("YOUR_APP_TYPE")
                .systemToken("YOUR_SYSTEM_TOKEN")
                .formInstId(formInstId)
                .build();

        // The id prefix picks the lookup. "FINST-abc" goes to retrieve_id, while any other id,
        // including lowercase "finst-abc", goes to retrieve_process_id, because startsWith is
        // case-sensitive.
        if (formInstId.startsWith("FINST-")) {
            return McR.success(ydClient.queryData(ydParam, YDConf.FORM_QUERY.retrieve_id));
        }

        return McR.success(ydClient.queryData(ydParam, YDConf.FORM_QUERY.retrieve_process_id));
    }

    @PostMapping("form/wldx")
    McR updateWangLaiDanWei(@RequestBody Map data) {
        log.info("写入往来单位, {}", data);

        // The body must carry a "data" key holding a list of maps; the raw cast is unchecked, so a
        // wrongly typed element fails only when the loop reads it.
        List<Map> list = (List) data.get("data");
        for (Map record : list) {
            Map searchMap = UtilMap.map("textField_lgpz4fmf", record.get("FNumber"));
            YDParam ydParam = YDParam.builder()
                    .formUuid("FORM-A8666NA1404AITYX7V2NI9VHO2TK3TYOVYPGL0")
                    .searchFieldJson(JSON.toJSONString(searchMap))
                    .build();
            long total = ydClient.queryData(ydParam, YDConf.FORM_QUERY.retrieve_list).getTotalCount();
            // Only a zero count creates a unit, so a record whose FNumber is already stored is
            // skipped; the same ydParam, still holding the form id and search JSON, is reused for
            // the create call.
            if (total == 0) {
                Map formData = UtilMap.map("textField_lgpz6rn1, textField_lgpz4fmf, selectField_lgpz4fm9"
                        , "FName, FNumber, Type", record);
                ydParam.setFormDataJson(JSON.toJSONString(formData));
                ydClient.operateData(ydParam, YDConf.FORM_OPERATION.create);
            }
        }

        return McR.success();
    }

    @SneakyThrows
    @PostMapping("form/fksq")
    McR updateFuKuanShenQing(@RequestBody Map data) {
        log.info("写入付款申请, {}", data);

        List<Map> list = (List) data.get("data");
        for (Map record : list) {
            // String.valueOf turns a missing FBillNo into "null", which lacks "FKSQ", so that
            // record is skipped like any bill number without the marker.
            String billNo = String.valueOf(record.get("FBillNo"));
            if (!billNo.contains("FKSQ")) {
                continue;
            }
            Map searchMap = UtilMap.map("textField_lgov75ms", billNo);
            YDParam ydParam = YDParam.builder()
                    .appType("YOUR_APP_TYPE")
                    .systemToken("YOUR_SYSTEM_TOKEN")
                    .formUuid("FORM-4V966QC142J8WYDD9PO74DD2QOME3ZG0MIQELK1")
                    .searchFieldJson(JSON.toJSONString(searchMap))
                    .approvedResult("agree")
                    .build();
            // Skip bills that are already approved or still in approval
            long total = ydClient.queryData(ydParam, YDConf.FORM_QUERY.retrieve_search_process).getTotalCount();
            if (total > 0) {
                continue;
            }

            // The approved-result filter is cleared before the second query, so the second search
            // is filtered by RUNNING status instead of by the "agree" result.
            ydParam.setApprovedResult("");
            ydParam.setInstanceStatus("RUNNING");
            total = ydClient.queryData(ydParam, YDConf.FORM_QUERY.retrieve_search_process).getTotalCount();
            if (total > 0) {
                continue;
            }

            // Only bills that neither search finds reach this point; the bill number and a fixed
            // option value come first, then header fields are copied from the record one by one.
            Map<String, Object> formData = UtilMap.map("textField_lgov75ms, radioField_lguqzv36", billNo, "是");
            formData.put("textField_lglwgnl7", record.get("FCREATORID"));
            formData.put("textField_lguqqubv", record.get("FCREATORNAME"));
            formData.put("textField_lgvpbhx0", record.get("FSETTLEORGID"));
            formData.put("", record.get("FPURCHASEORGID"));
            formData.put("textField_leqinlpz", record.get("FAPPLYORGID"));
            formData.put("dateField_leqinlqd", record.get("FDATE"));
            formData.put("selectField_lgvpbhwz", record.get("FBILLTYPEID"));
            formData.put("selectField_lgpzoio6", record.get("FCONTACTUNITTYPE"));
            formData.put("selectField_lexydxa5", record.get("FCONTACTUNIT"));
            formData.put("textField_lgpzoio7", record.get("FCONTACTUNIT_Id"));
            formData.put("", record.get("FBUSINESSTYPE"));
            formData.put("textField_leqinlq3", record.get("FPAYORGID"));
            formData.put("textField_lgvxe8q6", record.get("FRECTUNIT"));
            formData.put("selectField_lgvpbhx1", record.get("F_BQB_Combo"));
            formData.put("radioField_leqinlq7", record.get("F_BQB_FKDQ"));
            formData.put("selectField_lgvz3r3j", record.get("F_BQB_FKGS"));
            formData.put("textField_leqinlq2", record.get("FEXPENSEDEPTID"));

            List<Map> details = new ArrayList<>();
            // DataTable arrives as JSON text and is parsed with fastjson's SafeMode feature into a
            // list of detail maps, each mapped to one sub-table row.
            List<Map> dataTable = (List) JSON.parse(String.valueOf(record.get("DataTable")), Feature.SafeMode);
            for (Map detail : dataTable) {
                Map<String, Object> rowTable = UtilMap.map("selectField_lewl78sf", detail.get("FSETTLETYPEID"));
                rowTable.put("textField_lfw71laq", detail.get("FEACHBANKACCOUNT"));
                rowTable.put("numberField_leqinlqa", detail.get("FAPPLYAMOUNTFOR"));
                rowTable.put("dateField_lewl78sh", detail.get("FENDDATE"));
                rowTable.put("dateField_lewl78sg", detail.get("FEXPECTPAYDATE"));
                rowTable.put("textField_lfw71lar", detail.get("FEACHCCOUNTNAME"));
                rowTable.put("textField_lfw71las", detail.get("FEACHBANKNAME"));
                rowTable.put("selectField_lgqbuu2d", detail.get("FCOSTID"));
                rowTable.put("textField_lgyosvjh", detail.get("FCOSTID_id"));
                rowTable.put("textField_leqinlqb", detail.get("FDescription"));
                details.add(rowTable);
            }

            formData.put("tableField_leqinlq8", details);

            ydParam.setFormDataJson(JSON.toJSONString(formData));
            ydParam.setProcessCode("TPROC--4V966QC142J8WYDD9PO74DD2QOME30H0MIQELL1");
            // The form data, the process code and the earlier search settings all sit on the
            // reused ydParam when the start operation is sent.
            ydClient.operateData(ydParam, YDConf.FORM_OPERATION.start);
        }

        return McR.success();
    }

    @SneakyThrows
    @PostMapping("form/fksq/update")
    McR updateFuKuanShenQingProcess(@RequestBody Map<String, String> data) {
        log.info("写入付款申请, {}", data);

        // The three required keys are checked by McException before any request is built.
        McException.assertParamException_Null(data, "formInstId, compId, content");
        YDParam ydParam = YDParam.builder()
                .formInstId(data.get("formInstId"))
                .updateFormDataJson(JSON.toJSONString(UtilMap.map(data.get("compId"), data.get("content"))))
                .build();
        ydClient.operateData(ydParam, YDConf.FORM_OPERATION.update);

        return McR.success();
    }

    @PostMapping("form/yfd")
    McR updateYingFuDan(@RequestBody Map data) {
        log.info("写入应付单, {}", data);

        List<Map> list = (List) data.get("data");
        for (Map record : list) {
            // Records here already use form field ids as keys, so the same key serves as both the
            // search field and the duplicate check.
            Map searchMap = UtilMap.map("textField_ljqs84wy", record.get("textField_ljqs84wy"));
            YDParam ydParam = YDParam.builder()
                    .formUuid("FORM-MP966K813G9CM4MB9YNWBAQVGR4W3WSY7SQJL1")
                    .processCode("TPROC--MP966K813G9CM4MB9YNWBAQVGR4W3XSY7SQJL2")
                    .searchFieldJson(JSON.toJSONString(searchMap))
                    .build();
            long total = ydClient.queryData(ydParam, YDConf.FORM_QUERY.retrieve_list).getTotalCount();
            if (total == 0) {
                // The sub-table field arrives as a JSON string and is replaced in the record by
                // its parsed structure, so serializing the whole record nests it instead of
                // embedding a quoted string.
                record.put("tableField_ljqs84xg", JSON.parse(String.valueOf(record.get("tableField_ljqs84xg")), Feature.SafeMode));
                ydParam.setFormDataJson(JSON.toJSONString(record));
                // Records that the search did not find start a process with the form and process
                // code set on ydParam; found records are left untouched.
                ydClient.operateData(ydParam, YDConf.FORM_OPERATION.start);
            }
        }

        return McR.success();
    }

}
