"""Stand-in for the Yida server, which cannot be reached here: answers the paths in
YDConf from memory, for running the service locally. Usage: python3 stubs/yida_stub.py [PORT]"""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

instances = {}
counter = [0]


def new_instance(req, form_id, **process):
    counter[0] += 1
    inst_id = ("FINST-" if form_id else "PROC-") + str(counter[0])
    instances[inst_id] = dict(formInstId=inst_id, formUuid=req.get("formUuid"),
                              formData=json.loads(req.get("formDataJson") or "{}"), **process)
    return inst_id


def find(req, process=None):
    inst = instances.get(req.get("formInstId") or "")
    if not inst or process is not None and ("processCode" in inst) != process:
        raise KeyError("实例不存在: %s" % req.get("formInstId"))
    return inst


def search(req, process):
    fields = json.loads(req.get("searchFieldJson") or "{}")
    found = [i for i in instances.values() if i["formUuid"] == req.get("formUuid")
             and all(i["formData"].get(k) == v for k, v in fields.items())
             and (not process or "processCode" in i and all(
                 not req.get(k) or i[k] == req[k] for k in ("instanceStatus", "approvedResult")))]
    return {"totalCount": len(found), "currentPage": 1, "data": found}


def update(req):
    inst = find(req)
    inst["formData"].update(json.loads(req.get("updateFormDataJson") or "{}"))
    return inst["formInstId"]


ROUTES = {
    "/form/getFormDataById.json": lambda r: find(r, False),
    "/process/getInstanceById.json": lambda r: find(r, True),
    "/form/searchFormDatas.json": lambda r: search(r, False),
    "/process/getInstances.json": lambda r: search(r, True),
    "/form/saveFormData.json": lambda r: new_instance(r, True),
    "/process/startInstance.json": lambda r: new_instance(
        r, False, processCode=r.get("processCode"), instanceStatus="RUNNING", approvedResult=""),
    "/form/updateFormData.json": update,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        req = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or "{}")
        answer = {"success": False, "errorMsg": None, "result": None}
        if not req.get("appType") or not req.get("systemToken"):
            answer["errorMsg"] = "缺少 appType 或 systemToken"
        else:
            try:
                answer.update(success=True, result=ROUTES[self.path](req))
            except KeyError as e:
                answer["errorMsg"] = e.args[0]
        body = json.dumps(answer, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8081), Handler).serve_forever()
