/*
 * Backend stand-in (not the real service): the routes of the app's money jobs. Each account's
 * wallet lives in the state list "money_wallets" (one object a account: amount, cashback_tip, the
 * bank card, "details" = the balance's changes newest first, "cash" = the withdrawals newest first).
 *
 *   POST /user/my_wallet.json          balance and cashback tip                          [login]
 *   POST /user/wallet_detail.json      the balance's changes, paged (page)               [login]
 *   POST /user/wallet_cash_apply.json  the bank card last used and the balance            [login]
 *   POST /user/wallet_cash_submit.json a withdrawal: lowers the balance, status 1 (applied) [login]
 *   POST /user/wallet_cash_detail.json withdrawals, paged (page), or the one with "id"    [login]
 *
 * Cashback (state list "money_cashbacks": one entry a job the account works at, each with its
 * "flows", the rewards that may be paid ahead; a flow's advance_status: 1 may apply, 2 applied,
 * 3 not yet due) and the advances asked for (state list "money_loans", status 1 applied, 2 in review):
 *   POST /finance/advance_cashback_list.json   the cashback jobs, paged; 2082 when none    [login]
 *   POST /finance/advance_cashback.json        amount, fee, description of a flow (pid)   [login]
 *   POST /finance/submit_advance_cashback.json applies for a flow: a loan, the flow moves to 2 [login]
 *   POST /finance/advance_salary_detail.json   a loan by loan_id                           [login]
 *
 * An advance (cashback or weekly pay) is then filled in in steps, each kept on the loan; the
 * account's ID photos stay on file (state list "money_people") for its next application:
 *   POST /finance/person_info.json         ID photos on file; next_page: the first step the loan
 *                                          still needs, 2 (cashback: work photos) or 4 (bank card),
 *                                          0 none (the loan then goes to review)               [login]
 *   POST /finance/submit_person_info.json  ID photos (multipart idcard_front/back, per_pic)    [login]
 *   POST /finance/work_info.json           work photos on file; next_page 4, or 0 with a bank card [login]
 *   POST /finance/submit_work_info.json    work photos (work_pic1..4)                          [login]
 *   POST /finance/bankcard_info.json       the bank card last used                             [login]
 *   POST /finance/submit_bankcard_info.json the bank card: the loan moves to status 2 (review) [login]
 *   POST /finance/cashback_advance_resubmit.json a returned loan (3, 5) back to review (2)      [login]
 *   POST /finance/advance_salary_list.json the weekly-pay loans, a company row before its loans [login]
 * Punch card for a cashback flow (state list "money_checks", one a punch):
 *   POST /finance/check.json               today's punches of the flow (pid)                   [login]
 *   POST /finance/check_submit.json        a punch (pid, type 1 on / 2 off, coordinate); a second
 *                                          one of a type on a day replaces the first           [login]
 *   POST /finance/check_list.json          the punches newest first, a company row before each [login]
 * Pay slips (state list "money_salary_slips", "pid" each):
 *   POST /finance/salary_list.json         the slips, a company row before its months          [login]
 *   POST /finance/salary_detail.json       one slip (pid); last_salary_detail.json the newest  [login]
 * Old-style cashback records (state list "money_cashback_records", each with its flow_list):
 *   POST /user/my_cashback.json            the records, in pages after create_time             [login]
 *   POST /user/cashback_flow.json          one flow (flow_id) with its job                     [login]
 *   POST /user/cashback_apply.json         the same with what the apply form shows             [login]
 *   POST /user/cashback_apply_submit.json  apply for the flow: photos, bank card; it goes to review [login]
 *
 * Weekly pay (state list "money_salaries", one a account: amount and fee it may draw ahead,
 * advance_status 1 may apply, 2 applied, 3 its company has none):
 *   POST /finance/advance_salary.json          the account's weekly pay; 2081 when none   [login]
 *   POST /finance/submit_advance_salary.json   applies: a loan, the weekly pay moves to 2  [login]
 *
 * Prizes and promotion (state lists "money_red_packets" and "money_recommends", items with
 * "account", newest first):
 *   POST /user/red_packet_detail.json   the account's red packets, paged (page)            [login]
 *   POST /user/my_recommend.json        the people it recommended, in pages after create_time [login]
 */
package com.iss.yimi.backend;

import com.iss.yimi.backend.BackendStandIn.Request;
import com.iss.yimi.backend.BackendStandIn.Response;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

final class MoneyRoutes implements BackendRoutes.AreaRoutes {

    /** A withdrawal below this amount pays FEE; the app shows the same rule. */
    private static final BigDecimal FEE_LIMIT = new BigDecimal("100");
    private static final BigDecimal FEE = new BigDecimal("2.00");

    @Override
    public Response route(BackendRoutes base, BackendState state, Request r) {
        String path = r.path;
        if (!path.startsWith("/user/my_wallet") && !path.startsWith("/user/wallet_")
                && !path.startsWith("/finance/") && !"/user/red_packet_detail.json".equals(path)
                && !"/user/my_recommend.json".equals(path) && !"/user/my_cashback.json".equals(path)
                && !"/user/cashback_flow.json".equals(path) && !path.startsWith("/user/cashback_apply")) {
            return null;
        }
        JSONObject me = base.loggedIn(r);
        if (me == null) {
            return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
        }
        String account = me.optString("account");
        if ("/finance/advance_cashback_list.json".equals(path)) return cashbackList(state, r, account);
        if ("/finance/advance_cashback.json".equals(path)) return cashbackFlow(state, r, account);
        if ("/finance/submit_advance_cashback.json".equals(path)) return cashbackSubmit(state, r, me);
        if ("/finance/advance_salary_detail.json".equals(path)) return loanDetail(state, r, account);
        if ("/finance/advance_salary.json".equals(path)) return salary(state, account);
        if ("/finance/submit_advance_salary.json".equals(path)) return salarySubmit(state, r, me);
        if ("/finance/person_info.json".equals(path)) return personInfo(state, r, account);
        if ("/finance/submit_person_info.json".equals(path)) return submitStep(state, r, account, "person");
        if ("/finance/work_info.json".equals(path)) return workInfo(state, r, account);
        if ("/finance/submit_work_info.json".equals(path)) return submitStep(state, r, account, "work");
        if ("/finance/bankcard_info.json".equals(path)) return bankcardInfo(state, r, account);
        if ("/finance/submit_bankcard_info.json".equals(path)) return submitStep(state, r, account, "bankcard");
        if ("/finance/cashback_advance_resubmit.json".equals(path)) return resubmit(state, r, account);
        if ("/finance/advance_salary_list.json".equals(path)) return salaryLoans(state, r, account);
        if ("/finance/check.json".equals(path)) return check(state, r, account);
        if ("/finance/check_submit.json".equals(path)) return checkSubmit(state, r, account);
        if ("/finance/check_list.json".equals(path)) return grouped(state, r, owned(state, "money_checks", account));
        if ("/finance/salary_list.json".equals(path)) return grouped(state, r, owned(state, "money_salary_slips", account));
        if ("/finance/salary_detail.json".equals(path)) return slip(state, r.param("pid"), account);
        if ("/finance/last_salary_detail.json".equals(path)) return slip(state, null, account);
        if (path.startsWith("/finance/")) return null;
        if ("/user/my_cashback.json".equals(path)) return cashbackRecords(state, r, account);
        if ("/user/cashback_flow.json".equals(path)) return cashbackRecordFlow(state, r, account, false);
        if ("/user/cashback_apply.json".equals(path)) return cashbackRecordFlow(state, r, account, true);
        if ("/user/cashback_apply_submit.json".equals(path)) return cashbackApply(state, r, account);
        if ("/user/red_packet_detail.json".equals(path)) return page(state, r, owned(state, "money_red_packets", account));
        if ("/user/my_recommend.json".equals(path)) return recommends(state, r, account);
        JSONObject wallet = wallet(state, account);
        if ("/user/my_wallet.json".equals(path)) return myWallet(wallet);
        if ("/user/wallet_detail.json".equals(path)) return page(state, r, wallet.optJSONArray("details"));
        if ("/user/wallet_cash_apply.json".equals(path)) return cashApply(wallet);
        if ("/user/wallet_cash_submit.json".equals(path)) return cashSubmit(state, r, wallet);
        if ("/user/wallet_cash_detail.json".equals(path)) return cashDetail(state, r, wallet);
        return null;
    }

    // ---- $1 wallet ----

    private static Response myWallet(JSONObject wallet) {
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "amount", wallet.optString("amount", "0.00"));
        BackendRoutes.put(answer, "cashback_tip", wallet.optString("cashback_tip", ""));
        return Response.json(answer);
    }

    private static Response cashApply(JSONObject wallet) {
        JSONObject answer = new JSONObject();
        for (String key : new String[] {"bankcard_number", "bankcard_name", "bankcard_address"}) {
            BackendRoutes.put(answer, key, wallet.optString(key, ""));
        }
        BackendRoutes.put(answer, "amount", wallet.optString("amount", "0.00"));
        return Response.json(answer);
    }

    private static Response cashSubmit(BackendState state, Request r, JSONObject wallet) {
        String name = r.param("bankcard_name").trim();
        String number = r.param("bankcard_number").trim();
        String address = r.param("bankcard_address").trim();
        if (name.isEmpty() || number.isEmpty() || address.isEmpty()) {
            return Response.json(BackendRoutes.error("请填写完整的银行卡信息", 3001));
        }
        BigDecimal amount = money(r.param("amount"));
        BigDecimal balance = money(wallet.optString("amount", "0"));
        if (amount == null || amount.compareTo(FEE) <= 0) {
            return Response.json(BackendRoutes.error("提现金额须大于2元", 3002));
        }
        if (amount.compareTo(balance) > 0) {
            return Response.json(BackendRoutes.error("提现金额超出钱包余额", 3003));
        }
        BigDecimal fee = amount.compareTo(FEE_LIMIT) < 0 ? FEE : BigDecimal.ZERO.setScale(2);
        String now = now();
        String id = "c" + (wallet.optJSONArray("cash").length() + 1);
        JSONObject cash = new JSONObject();
        BackendRoutes.put(cash, "detail_id", id);
        BackendRoutes.put(cash, "amount", text(amount));
        BackendRoutes.put(cash, "fee", text(fee));
        BackendRoutes.put(cash, "amount_to_account", text(amount.subtract(fee)));
        BackendRoutes.put(cash, "bankcard_name", name);
        BackendRoutes.put(cash, "bankcard_number", number);
        BackendRoutes.put(cash, "create_time", now);
        BackendRoutes.put(cash, "pay_status", 1);
        BackendRoutes.put(cash, "reason", "");
        prepend(wallet.optJSONArray("cash"), cash);
        JSONObject change = new JSONObject();
        BackendRoutes.put(change, "detail_id", id);
        BackendRoutes.put(change, "change_type", 2);
        BackendRoutes.put(change, "name", "提现");
        BackendRoutes.put(change, "amount", "-" + text(amount));
        BackendRoutes.put(change, "create_time", now);
        prepend(wallet.optJSONArray("details"), change);
        BackendRoutes.put(wallet, "amount", text(balance.subtract(amount)));
        BackendRoutes.put(wallet, "bankcard_name", name);
        BackendRoutes.put(wallet, "bankcard_number", number);
        BackendRoutes.put(wallet, "bankcard_address", address);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        BackendRoutes.put(answer, "detail_id", id);
        return Response.json(answer);
    }

    private static Response cashDetail(BackendState state, Request r, JSONObject wallet) {
        String id = r.param("id");
        if (id.isEmpty()) {
            return page(state, r, wallet.optJSONArray("cash"));
        }
        JSONArray one = new JSONArray();
        JSONArray cash = wallet.optJSONArray("cash");
        for (int i = 0; i < cash.length(); i++) {
            if (id.equals(cash.optJSONObject(i).optString("detail_id"))) {
                one.put(cash.optJSONObject(i));
            }
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "detail_list", one);
        return Response.json(answer);
    }

    // ---- $2 cashback ----

    private static Response cashbackList(BackendState state, Request r, String account) {
        JSONArray mine = new JSONArray();
        JSONArray all = state.list("money_cashbacks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject job = all.optJSONObject(i);
            if (account.equals(job.optString("account"))) {
                JSONObject row = BackendState.copy(job);
                row.remove("account");
                row.remove("flows");
                BackendRoutes.put(row, "flow_list", job.optJSONArray("flows"));
                mine.put(row);
            }
        }
        if (mine.length() == 0) {
            return Response.json(BackendRoutes.error("暂无可申请的提前奖励", 2082));
        }
        int size = Math.max(1, state.number("money_page_size", 10));
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < mine.length() && i < page * size; i++) {
            rows.put(mine.optJSONObject(i));
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "data_list", rows);
        BackendRoutes.put(answer, "have_next_page", page * size < mine.length() ? 1 : 0);
        return Response.json(answer);
    }

    /** The flow with that pid among the account's cashback jobs, with its job as "job"; or null. */
    private static JSONObject[] flow(BackendState state, String account, String pid) {
        JSONArray all = state.list("money_cashbacks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject job = all.optJSONObject(i);
            JSONArray flows = job.optJSONArray("flows");
            for (int j = 0; account.equals(job.optString("account")) && flows != null && j < flows.length(); j++) {
                if (pid.equals(flows.optJSONObject(j).optString("pid"))) {
                    return new JSONObject[] {job, flows.optJSONObject(j)};
                }
            }
        }
        return null;
    }

    private static Response cashbackFlow(BackendState state, Request r, String account) {
        JSONObject[] found = flow(state, account, r.param("pid"));
        if (found == null) {
            return Response.json(BackendRoutes.error("没有这项奖励", 3010));
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "amount", found[1].optString("amount"));
        BackendRoutes.put(answer, "fee", found[1].optString("fee"));
        BackendRoutes.put(answer, "description", found[1].optString("description"));
        return Response.json(answer);
    }

    private static Response cashbackSubmit(BackendState state, Request r, JSONObject me) {
        JSONObject[] found = flow(state, me.optString("account"), r.param("pid"));
        if (found == null) {
            return Response.json(BackendRoutes.error("没有这项奖励", 3010));
        }
        JSONObject job = found[0];
        JSONObject flow = found[1];
        if (flow.optInt("advance_status") != 1) {
            return Response.json(BackendRoutes.error("这项奖励现在不能申请", 3011));
        }
        JSONObject loan = newLoan(state, me, "cashback", flow, job);
        BackendRoutes.put(loan, "pid", flow.optString("pid"));
        BackendRoutes.put(loan, "dispatch_name", job.optString("dispatch_name"));
        BackendRoutes.put(loan, "description", flow.optString("description"));
        BackendRoutes.put(flow, "status_content", "审核中");
        String loanId = loan.optString("loan_id");
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "loan_id", loanId);
        return Response.json(answer);
    }

    /**
     * A new advance of the kind in money_loans, applied (status 1): amount and fee from the source
     * (a cashback flow or the weekly pay), job and company names from the job; the source is then in
     * review (advance_status 2) under the loan's id.
     */
    private static JSONObject newLoan(BackendState state, JSONObject me, String kind, JSONObject source, JSONObject job) {
        JSONObject loan = new JSONObject();
        String loanId = "L" + (state.list("money_loans").length() + 1);
        BackendRoutes.put(loan, "loan_id", loanId);
        BackendRoutes.put(loan, "account", me.optString("account"));
        BackendRoutes.put(loan, "kind", kind);
        BackendRoutes.put(loan, "amount", source.optString("amount"));
        BackendRoutes.put(loan, "fee", source.optString("fee"));
        BackendRoutes.put(loan, "job_name", job.optString("job_name"));
        BackendRoutes.put(loan, "company_name", job.optString("company_name"));
        BackendRoutes.put(loan, "user_name", me.optString("user_name"));
        BackendRoutes.put(loan, "apply_time", now());
        BackendRoutes.put(loan, "status", 1);
        BackendRoutes.put(loan, "status_desc", "资料待完善");
        state.list("money_loans").put(loan);
        BackendRoutes.put(source, "advance_status", 2);
        BackendRoutes.put(source, "loan_id", loanId);
        return loan;
    }

    private static Response loanDetail(BackendState state, Request r, String account) {
        JSONObject loan = state.find("money_loans", "loan_id", r.param("loan_id"));
        if (loan == null || !account.equals(loan.optString("account"))) {
            return Response.json(BackendRoutes.error("没有这笔申请", 3012));
        }
        JSONObject answer = BackendState.copy(loan);
        answer.remove("account");
        return Response.json(answer);
    }

    // ---- the apply steps of an advance ----

    /** The account's loan of that loan_id, or null. */
    private static JSONObject loan(BackendState state, Request r, String account) {
        JSONObject loan = state.find("money_loans", "loan_id", r.param("loan_id"));
        return loan != null && account.equals(loan.optString("account")) ? loan : null;
    }

    private static Response noLoan() {
        return Response.json(BackendRoutes.error("没有这笔申请", 3012));
    }

    private static Response personInfo(BackendState state, Request r, String account) {
        JSONObject loan = loan(state, r, account);
        if (loan == null) {
            return noLoan();
        }
        JSONObject person = state.find("money_people", "account", account);
        JSONObject answer = new JSONObject();
        for (String key : new String[] {"idcard_front", "idcard_back", "per_pic"}) {
            BackendRoutes.put(answer, key, person == null ? "" : person.optString(key));
        }
        BackendRoutes.put(answer, "per_status", person == null ? 0 : person.optInt("per_status"));
        BackendRoutes.put(answer, "next_page", nextStep(loan, "person"));
        BackendRoutes.put(answer, "model", loan.optString("user_name") + "申请提前领取" + loan.optString("amount") + "元");
        return Response.json(answer);
    }

    private static Response workInfo(BackendState state, Request r, String account) {
        JSONObject loan = loan(state, r, account);
        if (loan == null) {
            return noLoan();
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "work_pic", loan.optJSONArray("work_pic") == null ? new JSONArray() : loan.optJSONArray("work_pic"));
        BackendRoutes.put(answer, "next_page", nextStep(loan, "work"));
        return Response.json(answer);
    }

    private static Response bankcardInfo(BackendState state, Request r, String account) {
        JSONObject loan = loan(state, r, account);
        if (loan == null) {
            return noLoan();
        }
        JSONObject wallet = state.find("money_wallets", "account", account);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "bc_number", loan.optString("bc_number", wallet == null ? "" : wallet.optString("bankcard_number")));
        BackendRoutes.put(answer, "user_name", loan.optString("bc_user_name", wallet == null ? "" : wallet.optString("bankcard_name")));
        BackendRoutes.put(answer, "bc_province_id", loan.optString("bc_province_id"));
        BackendRoutes.put(answer, "bc_city_id", loan.optString("bc_city_id"));
        BackendRoutes.put(answer, "bc_address", loan.optString("bc_address", wallet == null ? "" : wallet.optString("bankcard_address")));
        return Response.json(answer);
    }

    /**
     * One step of the application sent: the ID photos (kept on file for the account), the work
     * photos or the bank card (kept on the loan). After the last step the loan still needed, it
     * waits for review (status 2).
     */
    private static Response submitStep(BackendState state, Request r, String account, String step) {
        JSONObject loan = loan(state, r, account);
        if (loan == null) {
            return noLoan();
        }
        if ("person".equals(step)) {
            JSONObject person = person(state, r, account);
            if ("cashback".equals(loan.optString("kind")) && person.optString("per_pic").isEmpty()) {
                return Response.json(BackendRoutes.error("请上传手持身份证照片", 3030));
            }
        } else if ("work".equals(step)) {
            JSONArray pics = new JSONArray();
            for (int i = 1; i <= 4; i++) {
                if (r.files.containsKey("work_pic" + i)) {
                    JSONObject pic = new JSONObject();
                    BackendRoutes.put(pic, "url", "https://img.app.example/finance/" + loan.optString("loan_id") + "/work" + i + ".jpg");
                    pics.put(pic);
                }
            }
            if (pics.length() > 0) {
                BackendRoutes.put(loan, "work_pic", pics);
            }
        } else {
            String name = r.param("user_name").trim();
            String number = r.param("bc_number").trim();
            if (name.isEmpty() || number.isEmpty()) {
                return Response.json(BackendRoutes.error("请填写完整的银行卡信息", 3001));
            }
            BackendRoutes.put(loan, "bc_user_name", name);
            BackendRoutes.put(loan, "user_name", name);
            BackendRoutes.put(loan, "bc_number", number);
            BackendRoutes.put(loan, "bc_province_id", r.param("bc_province_id"));
            BackendRoutes.put(loan, "bc_city_id", r.param("bc_city_id"));
            if (!r.param("bc_province_id").isEmpty()) {
                BackendRoutes.put(loan, "bc_address", state.areaName(r.param("bc_province_id")) + " " + state.areaName(r.param("bc_city_id")));
            }
        }
        BackendRoutes.put(loan, step + "_done", 1);
        if (nextStep(loan, step) == 0) {
            review(loan);
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        BackendRoutes.put(answer, "loan_id", loan.optString("loan_id"));
        return Response.json(answer);
    }

    /**
     * The page of the first step after "step" the loan still needs (2 work photos, cashback only;
     * 4 bank card), or 0 when none is left and the loan goes to review.
     */
    private static int nextStep(JSONObject loan, String step) {
        if ("person".equals(step) && "cashback".equals(loan.optString("kind")) && loan.optInt("work_done") != 1) {
            return 2;
        }
        return "bankcard".equals(step) || loan.optInt("bankcard_done") == 1 ? 0 : 4;
    }

    /** The account's ID photos on file (made on first use), with the ones the request sends kept. */
    private static JSONObject person(BackendState state, Request r, String account) {
        JSONObject person = state.find("money_people", "account", account);
        if (person == null) {
            person = new JSONObject();
            BackendRoutes.put(person, "account", account);
            state.list("money_people").put(person);
        }
        keepPhotos(r, person, account, "idcard_front", "idcard_back", "per_pic");
        return person;
    }

    /** For each of the keys the request sends a file of: its URL under the owner, kept in "into". */
    private static void keepPhotos(Request r, JSONObject into, String owner, String... keys) {
        for (String key : keys) {
            if (r.files.containsKey(key)) {
                BackendRoutes.put(into, key, "https://img.app.example/finance/" + owner + "/" + key + ".jpg");
            }
        }
    }

    /** The loan waits for review: status 2, and its description says so. */
    private static void review(JSONObject loan) {
        BackendRoutes.put(loan, "status", 2);
        BackendRoutes.put(loan, "status_desc", "审核中");
        BackendRoutes.put(loan, "description", "资料已提交，预计1-3个工作日内审核完毕");
        BackendRoutes.put(loan, "back_reason", "");
    }

    private static Response resubmit(BackendState state, Request r, String account) {
        JSONObject loan = loan(state, r, account);
        if (loan == null) {
            return noLoan();
        }
        int status = loan.optInt("status");
        if (status != 3 && status != 5) {
            return Response.json(BackendRoutes.error("这笔申请现在不能重新提交", 3013));
        }
        review(loan);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        return Response.json(answer);
    }

    private static Response salaryLoans(BackendState state, Request r, String account) {
        JSONArray rows = new JSONArray();
        JSONArray all = state.list("money_loans");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject loan = all.optJSONObject(i);
            if (account.equals(loan.optString("account")) && "salary".equals(loan.optString("kind"))) {
                JSONObject row = new JSONObject();
                for (String key : new String[] {"loan_id", "amount", "apply_time", "status_desc", "company_name"}) {
                    BackendRoutes.put(row, key, loan.optString(key));
                }
                rows.put(row);
            }
        }
        return grouped(state, r, rows);
    }

    // ---- punch card ----

    private static Response check(BackendState state, Request r, String account) {
        JSONObject[] found = flow(state, account, r.param("pid"));
        if (found == null) {
            return Response.json(BackendRoutes.error("没有这项奖励", 3010));
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "company", found[0].optString("company_name"));
        BackendRoutes.put(answer, "current_date", today);
        BackendRoutes.put(answer, "current_time", new SimpleDateFormat("HH:mm").format(new Date()));
        BackendRoutes.put(answer, "have_on_time", punch(state, account, r.param("pid"), today, 1) == null ? 0 : 1);
        BackendRoutes.put(answer, "have_off_time", punch(state, account, r.param("pid"), today, 2) == null ? 0 : 1);
        return Response.json(answer);
    }

    private static JSONObject punch(BackendState state, String account, String pid, String date, int type) {
        JSONArray all = state.list("money_checks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (account.equals(c.optString("account")) && pid.equals(c.optString("pid"))
                    && date.equals(c.optString("check_date")) && c.optInt("check_type") == type) {
                return c;
            }
        }
        return null;
    }

    private static Response checkSubmit(BackendState state, Request r, String account) {
        JSONObject[] found = flow(state, account, r.param("pid"));
        int type = r.intParam("type", 0);
        if (found == null || (type != 1 && type != 2)) {
            return Response.json(BackendRoutes.error("没有这项奖励", 3010));
        }
        Date now = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
        JSONObject c = punch(state, account, r.param("pid"), today, type);
        if (c == null) {
            c = new JSONObject();
            BackendRoutes.put(c, "account", account);
            BackendRoutes.put(c, "pid", r.param("pid"));
            BackendRoutes.put(c, "check_type", type);
            BackendRoutes.put(c, "check_date", today);
            BackendRoutes.put(c, "company_name", found[0].optString("company_name"));
            prepend(state.list("money_checks"), c);
        }
        BackendRoutes.put(c, "check_time", (type == 1 ? "上班 " : "下班 ") + new SimpleDateFormat("HH:mm").format(now));
        BackendRoutes.put(c, "check_address", r.param("coordinate"));
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        return Response.json(answer);
    }

    // ---- pay slips ----

    /** The slip of that pid (the newest when pid is null) of the account. */
    private static Response slip(BackendState state, String pid, String account) {
        JSONArray slips = owned(state, "money_salary_slips", account);
        for (int i = 0; i < slips.length(); i++) {
            if (pid == null || pid.equals(slips.optJSONObject(i).optString("pid"))) {
                return Response.json(slips.optJSONObject(i));
            }
        }
        return Response.json(BackendRoutes.error("没有这张工资单", 3040));
    }

    // ---- old-style cashback records ----

    private static Response cashbackRecords(BackendState state, Request r, String account) {
        JSONObject answer = olderThan(state, r, owned(state, "money_cashback_records", account), "cashback_list");
        BackendRoutes.put(answer, "cashback_instruction", "");
        return Response.json(answer);
    }

    /** The account's record and its flow of the request's flow_id, or null. */
    private static JSONObject[] recordFlow(BackendState state, Request r, String account) {
        JSONArray all = state.list("money_cashback_records");
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.optJSONObject(i);
            JSONArray flows = record.optJSONArray("flow_list");
            for (int j = 0; account.equals(record.optString("account")) && flows != null && j < flows.length(); j++) {
                if (r.param("flow_id").equals(flows.optJSONObject(j).optString("flow_id"))) {
                    return new JSONObject[] {record, flows.optJSONObject(j)};
                }
            }
        }
        return null;
    }

    /**
     * The flow with its record's job_name, company_name, dispatch_nick; with "apply" also what
     * the apply form shows: the *_required flags of the flow (1 when it names none), the ID photos
     * on file, the flow's own photos and the bank card last used.
     */
    private static Response cashbackRecordFlow(BackendState state, Request r, String account, boolean apply) {
        JSONObject[] found = recordFlow(state, r, account);
        if (found == null) {
            return Response.json(BackendRoutes.error("没有这条返现", 3050));
        }
        JSONObject answer = BackendState.copy(found[1]);
        for (String key : new String[] {"job_name", "company_name", "dispatch_nick"}) {
            BackendRoutes.put(answer, key, found[0].optString(key));
        }
        if (apply) {
            for (String key : new String[] {"idcard_required", "badge_required", "pay_bill_required"}) {
                BackendRoutes.put(answer, key, found[1].optInt(key, 1));
            }
            JSONObject person = state.find("money_people", "account", account);
            BackendRoutes.put(answer, "idcard_front", person == null ? "" : person.optString("idcard_front"));
            BackendRoutes.put(answer, "idcard_back", person == null ? "" : person.optString("idcard_back"));
            JSONObject wallet = wallet(state, account);
            BackendRoutes.put(answer, "bankcard_number", wallet.optString("bankcard_number"));
            BackendRoutes.put(answer, "bankcard_name", wallet.optString("bankcard_name"));
        }
        return Response.json(answer);
    }

    /**
     * The old-style apply of a flow that may be applied for (status 2, or 3 and 6 sent back): the
     * photos sent (ID photos kept for the account, the others on the flow) and a bank card (kept
     * as the last used); the flow then is in review (5).
     */
    private static Response cashbackApply(BackendState state, Request r, String account) {
        JSONObject[] found = recordFlow(state, r, account);
        if (found == null) {
            return Response.json(BackendRoutes.error("没有这条返现", 3050));
        }
        JSONObject flow = found[1];
        int status = flow.optInt("status");
        if (status != 2 && status != 3 && status != 6) {
            return Response.json(BackendRoutes.error("这条返现现在不能申请", 3051));
        }
        String name = r.param("bankcard_name").trim();
        String number = r.param("bankcard_number").trim();
        if (name.isEmpty() || number.isEmpty()) {
            return Response.json(BackendRoutes.error("请填写完整的银行卡信息", 3001));
        }
        person(state, r, account);
        keepPhotos(r, flow, flow.optString("flow_id"), "badge", "pay_bill", "pay_bill_2", "pay_bill_3", "pay_bill_4");
        JSONObject wallet = wallet(state, account);
        BackendRoutes.put(wallet, "bankcard_name", name);
        BackendRoutes.put(wallet, "bankcard_number", number);
        BackendRoutes.put(flow, "status", 5);
        BackendRoutes.put(flow, "status_content", "审核中");
        BackendRoutes.put(flow, "apply_time", now());
        BackendRoutes.put(flow, "reason", "");
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        return Response.json(answer);
    }

    // ---- $3 weekly pay ----

    private static Response salary(BackendState state, String account) {
        JSONObject salary = state.find("money_salaries", "account", account);
        if (salary == null) {
            return Response.json(BackendRoutes.error("你当前还没有可申请的周薪", 2081));
        }
        JSONObject answer = BackendState.copy(salary);
        answer.remove("account");
        return Response.json(answer);
    }

    private static Response salarySubmit(BackendState state, Request r, JSONObject me) {
        JSONObject salary = state.find("money_salaries", "account", me.optString("account"));
        if (salary == null) {
            return Response.json(BackendRoutes.error("你当前还没有可申请的周薪", 2081));
        }
        if (salary.optInt("advance_status") != 1) {
            return Response.json(BackendRoutes.error("周薪现在不能申请", 3021));
        }
        String loanId = newLoan(state, me, "salary", salary, salary).optString("loan_id");
        BackendRoutes.put(salary, "description", "周薪申请审核中，点击查看进度");
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "loan_id", loanId);
        return Response.json(answer);
    }

    // ---- $4 prizes and promotion ----

    /** The people recommended before the create_time the app sends (all for its first page). */
    private static Response recommends(BackendState state, Request r, String account) {
        return Response.json(olderThan(state, r, owned(state, "money_recommends", account), "recommend_list"));
    }

    /** {key: a page of the rows made before the create_time the app sends (all for the first), next_page}. */
    static JSONObject olderThan(BackendState state, Request r, JSONArray all, String key) {
        String before = r.param("create_time");
        int size = Math.max(1, state.number("money_page_size", 10));
        JSONArray rows = new JSONArray();
        int left = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.optJSONObject(i);
            if (!before.isEmpty() && item.optString("create_time").compareTo(before) >= 0) {
                continue;
            }
            if (rows.length() < size) {
                rows.put(item);
            } else {
                left++;
            }
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, key, rows);
        BackendRoutes.put(answer, "next_page", left > 0 ? 1 : 0);
        return answer;
    }

    /** The items of a state list that belong to the account, without the "account" key. */
    static JSONArray owned(BackendState state, String listName, String account) {
        JSONArray mine = new JSONArray();
        JSONArray all = state.list(listName);
        for (int i = 0; i < all.length(); i++) {
            if (account.equals(all.optJSONObject(i).optString("account"))) {
                JSONObject item = BackendState.copy(all.optJSONObject(i));
                item.remove("account");
                mine.put(item);
            }
        }
        return mine;
    }

    // ---- helpers ----

    /** The account's wallet, made empty on first use. */
    private static JSONObject wallet(BackendState state, String account) {
        JSONObject wallet = state.find("money_wallets", "account", account);
        if (wallet == null) {
            wallet = new JSONObject();
            BackendRoutes.put(wallet, "account", account);
            BackendRoutes.put(wallet, "amount", "0.00");
            state.list("money_wallets").put(wallet);
        }
        for (String key : new String[] {"details", "cash"}) {
            if (wallet.optJSONArray(key) == null) {
                BackendRoutes.put(wallet, key, new JSONArray());
            }
        }
        return wallet;
    }

    /**
     * {data_list, have_next_page} of one page of rows, each company's rows after a row of type 1
     * naming it ("company"); the others are of type 2.
     */
    private static Response grouped(BackendState state, Request r, JSONArray items) {
        JSONArray rows = new JSONArray();
        String company = null;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = BackendState.copy(items.optJSONObject(i));
            if (!item.optString("company_name").equals(company)) {
                company = item.optString("company_name");
                JSONObject header = new JSONObject();
                BackendRoutes.put(header, "type", 1);
                BackendRoutes.put(header, "company", company);
                rows.put(header);
            }
            BackendRoutes.put(item, "type", 2);
            rows.put(item);
        }
        int size = Math.max(1, state.number("money_page_size", 10));
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray pageRows = new JSONArray();
        for (int i = (page - 1) * size; i < rows.length() && i < page * size; i++) {
            pageRows.put(rows.optJSONObject(i));
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "data_list", pageRows);
        BackendRoutes.put(answer, "have_next_page", page * size < rows.length() ? 1 : 0);
        return Response.json(answer);
    }

    /** {detail_list, current_page, next_page (1 when more follow)} of one page of the list. */
    private static Response page(BackendState state, Request r, JSONArray list) {
        int size = Math.max(1, state.number("money_page_size", 10));
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < list.length() && i < page * size; i++) {
            rows.put(list.optJSONObject(i));
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "current_page", page);
        BackendRoutes.put(answer, "next_page", page * size < list.length() ? 1 : 0);
        BackendRoutes.put(answer, "detail_list", rows);
        return Response.json(answer);
    }

    private static void prepend(JSONArray list, JSONObject item) {
        for (int i = list.length(); i > 0; i--) {
            try {
                list.put(i, list.get(i - 1));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            list.put(0, item);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The amount as a number of yuan, or null when it is not one. */
    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.DOWN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
