/*
 * Serves rooms on both the plain and the webu paths, building filters from request parameters in
 * getQueryWrapper and attaching each room's merchant, type and floor through fillRoomRelations.
 * listweb returns all matching rooms unpaged, each with an availability flag that consults
 * yuyueService when a stay range is given. list pages rooms, limits a merchant to rooms whose sjid
 * is their id, and adds an average price line. save and delete use isOthersRoom to block merchants
 * from other merchants' rooms, and status is normalized through BizStatus before it is returned or
 * stored.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.component.support.BizStatus;
import com.beldera.entity.LoginUser;
import com.beldera.entity.Minsu;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.DateUtil;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 房间管理
 * </p>
 */
@Controller
@RequestMapping({"minsu", "webu/minsu"})
public class MinsuController extends BaseController {

    @RequestMapping("list-web")
    @ResponseBody
    public ApiResult<Map<String, Object>> listweb() {
        Map<String, Object> result = new HashMap<>();

        List<Minsu> rooms = minsuService.list(getQueryWrapper());
        // The reservation check below runs only when both dates are non-null and checkout is after
        // checkin; otherwise status alone decides availability.
        Date checkinTime = DateUtil.strToDate(req.getParameter("checkinTime"));
        Date checkoutTime = DateUtil.strToDate(req.getParameter("checkoutTime"));
        // Accepts true in any case or 1; anything else keeps unavailable rooms in the result,
        // flagged and with the tip text.
        boolean availableOnly = "true".equalsIgnoreCase(req.getParameter("availableOnly")) || "1".equals(req.getParameter("availableOnly"));

        result.put("sjidFrnList", merchantService.list());
        result.put("typeidFrnList", mtypeService.list());
        result.put("floorFrnList", floorService.list());

        List<Minsu> displayList = new ArrayList<>();
        for (Minsu room : rooms) {
            fillRoomRelations(room);
            room.setRoomStatus(BizStatus.normalizeRoomStatus(room.getRoomStatus()));
            // A room is bookable by status unless BizStatus marks it unavailable for reservation
            // or it is cleaning.
            boolean available = !BizStatus.isRoomUnavailableForReservation(room.getRoomStatus())
                    && !"cleaning".equals(room.getRoomStatus());
            if (available && checkinTime != null && checkoutTime != null && checkoutTime.after(checkinTime)) {
                // Only rooms that passed the status test are checked against reservations for the
                // exact stay range.
                available = yuyueService.isRoomAvailable(room.getId(), checkinTime, checkoutTime, 1, null);
            }
            room.setAvailable(available);
            room.setSmallTip(available ? "可订" : "所选时段不可订");
            if (availableOnly && !available) {
                continue;
            }
            displayList.add(room);
        }

        result.put("listData", displayList);
        return successData(result);
    }

    @RequestMapping("list/select")
    @ResponseBody
    public ApiResult select() {
        // Returns the records of list(1, 500); request filters and merchant scoping from list
        // still apply.
        ApiResult res = this.list(1, 500);
        PagerVO<Minsu> pagerVO = (PagerVO<Minsu>) res.getData();
        return successData(pagerVO.getRecords());
    }

    @RequestMapping("list")
    @ResponseBody
    public ApiResult list(Integer current, Integer size) {
        current = current == null ? 1 : current;
        size = size == null ? 20 : size;

        QueryWrapper<Minsu> wrapper = getQueryWrapper();
        LoginUser currentUser = getCurrentUser();
        // Merchants only see rooms whose sjid equals their user id; any other role or no login
        // sees all matches.
        if (currentUser != null && "merchant".equals(currentUser.getRole())) {
            wrapper.eq("sjid", currentUser.getId());
        }
        IPage<Minsu> pageInfo = new Page<Minsu>().setCurrent(current).setSize(size);
        pageInfo = minsuService.page(pageInfo, wrapper);

        for (Minsu room : pageInfo.getRecords()) {
            fillRoomRelations(room);
            room.setRoomStatus(BizStatus.normalizeRoomStatus(room.getRoomStatus()));
        }

        PagerVO<Minsu> pagerVO = new PagerVO<>(pageInfo);

        // 计算统计信息（平均价格）
        QueryWrapper<Minsu> sumWrapper = wrapper.clone();
        // The clone keeps every filter, merchant scoping included; select swaps the columns for
        // the average, and last("") replaces the order by clause, which an aggregate query does
        // not need.
        sumWrapper.select("IFNULL(AVG(price),0) AS value").last("");
        Map<String, Object> avgResult = minsuService.getMap(sumWrapper);
        // IFNULL turns an empty match into 0 instead of null; for prices 100 and 250 the line
        // shows 175.00, covering all matching rooms, not just this page.
        BigDecimal avgPrice = avgResult != null ? new BigDecimal(avgResult.get("value").toString()) : BigDecimal.ZERO;
        pagerVO.setStatisticInfo(String.format("平均房价：%.2f 元/晚", avgPrice.doubleValue()));

        return successData(pagerVO);
    }

    @RequestMapping("detail")
    @ResponseBody
    public ApiResult detail(String id) {
        Minsu entity = minsuService.getById(id);
        if (entity == null) {
            return fail("房间不存在");
        }
        fillRoomRelations(entity);
        entity.setRoomStatus(BizStatus.normalizeRoomStatus(entity.getRoomStatus()));
        // Both class prefixes reach this method; a URI containing /webu gets a map with the room
        // and five recommendations, otherwise the bare room is returned.
        if (req.getRequestURI().contains("/webu")) {
            Map<String, Object> data = new HashMap<>();
            // 推荐房间
            data.put("recommends", minsuService.topN(5));

            // 房间信息
            data.put("entity", entity);
            return successData(data);
        }
        return successData(entity);
    }

    @RequestMapping("save")
    @ResponseBody
    public ApiResult save(@RequestBody Minsu entity) {
        if (!StringUtils.hasText(entity.getFloorId())) {
            entity.setFloorId("floor001"); // 默认楼层
        }
        // Status is normalized before either branch, so the stored value is always in normalized
        // form.
        entity.setRoomStatus(BizStatus.normalizeRoomStatus(entity.getRoomStatus()));
        // A blank id means a new room: it gets an id and publish time, then showtitle, name and
        // numb are checked one by one, and the first clash returns before saving.
        if (!StringUtils.hasText(entity.getId())) {
            entity.setId(CommonUtils.newId());
            // 设置发布时间
            entity.setPublishtime(new Date());

            // 检查房间标题是否存在
            QueryWrapper<Minsu> wrapper = new QueryWrapper<>();
            wrapper.eq("showtitle", entity.getShowtitle());
            if (minsuService.list(wrapper).size() > 0) {
                return fail("房间标题已存在");
            }

            // 检查房间名称是否存在
            wrapper = new QueryWrapper<>();
            wrapper.eq("name", entity.getName());
            if (minsuService.list(wrapper).size() > 0) {
                return fail("房间名称已存在");
            }

            // 检查房间号是否存在
            wrapper = new QueryWrapper<>();
            wrapper.eq("numb", entity.getNumb());
            if (minsuService.list(wrapper).size() > 0) {
                return fail("房间号已存在");
            }

            minsuService.save(entity);
            return successMsg("房间已新增");
        } else {
            // A merchant editing another merchant's room is refused before any other check.
            if (isOthersRoom(entity.getId())) {
                return fail("无权操作该房间");
            }
            QueryWrapper<Minsu> wrapper = new QueryWrapper<>();
            // One count covers all three fields: and() groups the or terms so the id exclusion
            // applies to each, giving id <> ? AND (showtitle = ? OR name = ? OR numb = ?).
            wrapper.ne("id", entity.getId()).and(w -> w.eq("showtitle", entity.getShowtitle()).or().eq("name", entity.getName()).or().eq("numb", entity.getNumb()));
            if (minsuService.count(wrapper) > 0) {
                return fail("房间标题、名称或房间号已存在");
            }
            minsuService.updateById(entity);
            return successMsg("房间已更新");
        }
    }

    @RequestMapping("delete")
    @ResponseBody
    public ApiResult delete(String id) {
        // Same ownership rule as save; an id with no room passes the check.
        if (isOthersRoom(id)) {
            return fail("无权操作该房间");
        }
        minsuService.removeById(id);
        return success();
    }

    // Each parameter adds a clause only when it has text: text fields use like, ids use eq, and
    // publish time bounds are inclusive; list's average query overrides the trailing order by.
    private QueryWrapper<Minsu> getQueryWrapper() {
        QueryWrapper<Minsu> wrapper = new QueryWrapper<>();

        String id = req.getParameter("id");
        wrapper.eq(StringUtils.hasText(id), "id", id);

        String showtitle = req.getParameter("showtitle");
        if (StringUtils.hasText(showtitle)) {
            wrapper.like("showtitle", showtitle);
        }

        String publishtimeL = req.getParameter("publishtimeL");
        if (StringUtils.hasText(publishtimeL)) {
            wrapper.ge("publishtime", DateUtil.strToDate(publishtimeL));
        }

        String publishtimeR = req.getParameter("publishtimeR");
        if (StringUtils.hasText(publishtimeR)) {
            wrapper.le("publishtime", DateUtil.strToDate(publishtimeR));
        }

        String name = req.getParameter("name");
        if (StringUtils.hasText(name)) {
            wrapper.like("name", name);
        }

        String sjid = req.getParameter("sjid");
        if (StringUtils.hasText(sjid)) {
            wrapper.eq("sjid", sjid);
        }

        String typeid = req.getParameter("typeid");
        if (StringUtils.hasText(typeid)) {
            wrapper.eq("typeid", typeid);
        }

        String floorId = req.getParameter("floorId");
        if (StringUtils.hasText(floorId)) {
            wrapper.eq("floor_id", floorId);
        }

        wrapper.last("order by id desc");
        return wrapper;
    }

    /**
     * 员工只能修改、删除自己的房间，与列表按 sjid 限定一致
     */
    private boolean isOthersRoom(String id) {
        LoginUser currentUser = getCurrentUser();
        Minsu room = minsuService.getById(id);
        // True only when the caller is a merchant, the room exists and its sjid differs from the
        // caller's id; any other role, no login or an unknown id gives false.
        return currentUser != null && "merchant".equals(currentUser.getRole()) && room != null
                && !currentUser.getId().equals(room.getSjid());
    }

    // A null room is skipped; otherwise merchant, type and floor are looked up by sjid, typeid and
    // floorId.
    private void fillRoomRelations(Minsu room) {
        if (room == null) {
            return;
        }
        room.setSjidFrn(merchantService.getById(room.getSjid()));
        room.setTypeidFrn(mtypeService.getById(room.getTypeid()));
        room.setFloorIdFrn(floorService.getById(room.getFloorId()));
    }
}
