/*
 * Stands in for the app's server (see ReplacementServer): the endpoints of the home screen's exam
 * list (teacher delete, report by e-mail) and the software download. Being unable to send mail,
 * the report endpoint writes the mail it would send to the server's log.
 */
package com.lanrimex.yeah100.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;
import com.lanrimex.yeah100.server.ReplacementServer.Raw;

final class HomeEndpoints {

    private final Store store;

    HomeEndpoints(Store store) {
        this.store = store;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/examination/teacher/delete", true, this::teacherDelete);
        s.route("/examination/student/delete", true, this::studentDelete);
        s.route("/report/export/examination/email", true, this::exportEmail);
        s.route("/software/download/(.+)", false, this::download);
    }

    /** The exam with this id that this teacher created or was @-ed in (not deleted), or null. */
    private Store.Exam exam(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        for (Store.Exam e : store.exams()) {
            if (e.id.equals(id) && !e.deleted
                    && (e.creatorId.equals(c.me.id) || e.teacherIds.contains(c.me.id))) return e;
        }
        return null;
    }

    /** POST /examination/teacher/delete {examinationId}：只有创建者能删除（标记为已删除） */
    Object teacherDelete(Call c) {
        if (Endpoints.str(c.p, "examinationId") == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = exam(c);
            if (e == null) return Endpoints.result("300001E");
            if (!e.creatorId.equals(c.me.id)) return Endpoints.result("000012E");
            e.deleted = true;
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** POST /examination/student/delete {examinationId}：从这个学生的考试列表里去掉（考试本身不变） */
    Object studentDelete(Call c) {
        if (Endpoints.str(c.p, "examinationId") == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = Endpoints.studentExam(store, Endpoints.str(c.p, "examinationId"), c.me);
            if (e == null) return Endpoints.result("300001E");
            e.hiddenFor.add(c.me.id);
        }
        return Endpoints.result(Endpoints.OK);
    }

    /**
     * POST /report/export/examination/email {examinationId, email}：考试须已统计（statisticTiggered
     * "Y"）且有班级；服务器不能发邮件，把要发的邮件写进日志。
     */
    Object exportEmail(Call c) {
        String email = Endpoints.str(c.p, "email");
        if (email == null || Endpoints.str(c.p, "examinationId") == null) return Endpoints.result("000001E");
        StringBuilder mail = new StringBuilder();
        synchronized (store) {
            Store.Exam e = exam(c);
            if (e == null) return Endpoints.result("300001E");
            JsonElement classes = e.data.get("classes");
            if (!"Y".equals(Endpoints.str(e.data, "statisticTiggered"))
                    || classes == null || !classes.isJsonArray() || classes.getAsJsonArray().size() == 0) {
                return Endpoints.result("300002E");
            }
            mail.append("To: ").append(email).append('\n')
                    .append("Subject: 考试报告 ").append(Endpoints.str(e.data, "name")).append('\n')
                    .append("考试：").append(Endpoints.str(e.data, "name"))
                    .append("，日期：").append(Endpoints.str(e.data, "date"))
                    .append("，科目：").append(Endpoints.str(e.data, "subject")).append('\n');
            for (JsonElement k : classes.getAsJsonArray()) {
                JsonObject o = k.isJsonObject() ? k.getAsJsonObject() : new JsonObject();
                mail.append("班级：").append(Endpoints.str(o, "name")).append('\n');
            }
        }
        Store.LOG.info("mail (not sent):\n" + mail);
        return Endpoints.result(Endpoints.OK);
    }

    /** GET /software/download/{file}：a released version's file (Store.putFile) */
    Object download(Call c) {
        byte[] bytes = store.file(c.m.group(1));
        if (bytes == null) return new Raw(404, "text/plain", new byte[0]);
        return new Raw(200, "application/vnd.android.package-archive", bytes);
    }
}
