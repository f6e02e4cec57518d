/*
 * Manages menu configuration records and mirrors each one into the sys_menu and role-menu tables
 * that drive the runtime navigation tree. Saving a config upserts a SysMenu, matched by normalized
 * path, and rebuilds its role links from the config's comma-separated role codes. Deleting a
 * config removes the matching SysMenu and its links. The runtime endpoint reads enabled menus,
 * keeps only whitelisted paths the caller's role may see, and returns two fixed root entries plus
 * a "业务管理" parent holding the permitted children. normalizeChildPath ties these together, because
 * every path is matched after it strips the "/hello/beldera" prefix.
 */
package com.beldera.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.entity.LoginUser;
import com.beldera.entity.MenuConfig;
import com.beldera.entity.SysMenu;
import com.beldera.entity.SysRole;
import com.beldera.entity.SysRoleMenu;
import com.beldera.service.MenuConfigService;
import com.beldera.utils.CommonUtils;
import com.beldera.utils.component.ApiResult;
import com.beldera.utils.component.PagerVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("menuConfig")
public class MenuConfigController extends BaseController {
    /**
     * Only menus whose normalized path is in this list reach the runtime tree; a config saved with
     * any other path still gets a SysMenu but never shows.
     */
    private static final List<String> ALLOWED_RUNTIME_PATHS = Arrays.asList("/merchant", "/user", "/floor", "/mtype",
            "/minsu", "/yuyue", "/checkin", "/revenue", "/roleConfig", "/menuConfig", "/notice", "/tousu");
    @Autowired
    private MenuConfigService menuConfigService;

    @RequestMapping("list")
    @ResponseBody
    public ApiResult list(Integer current, Integer size) {
        // Pagination defaults to page 1 with 20 rows.
        current = current == null ? 1 : current;
        size = size == null ? 20 : size;
        QueryWrapper<MenuConfig> wrapper = new QueryWrapper<>();
        // The optional name filter is read from the raw request parameter rather than bound as an
        // argument.
        String name = req.getParameter("name");
        if (StringUtils.hasText(name)) {
            wrapper.like("name", name);
        }
        // last() appends this raw SQL to the query, ordering by sort_num with ties broken by id
        // descending.
        wrapper.last("order by sort_num asc, id desc");
        IPage<MenuConfig> pageInfo = new Page<MenuConfig>()
                .setCurrent(current)
                .setSize(size);
        return successData(new PagerVO<MenuConfig>(menuConfigService.page(pageInfo, wrapper)));
    }

    @RequestMapping("detail")
    @ResponseBody
    public ApiResult detail(String id) {
        return successData(menuConfigService.getById(id));
    }

    @RequestMapping("save")
    @ResponseBody
    public ApiResult save(@RequestBody MenuConfig entity) {
        // A blank id means a new record gets a fresh id and is inserted; otherwise the existing
        // row is updated.
        if (!StringUtils.hasText(entity.getId())) {
            entity.setId(CommonUtils.newId());
            menuConfigService.save(entity);
        } else {
            menuConfigService.updateById(entity);
        }
        // The SysMenu mirror is refreshed after both insert and update, so role links always
        // follow the latest roleCodes.
        upsertSysMenu(entity);
        return successMsg("保存成功");
    }

    @RequestMapping("delete")
    @ResponseBody
    public ApiResult delete(String id) {
        // The config is read before removal because its path is needed afterwards to find the
        // mirrored SysMenu.
        MenuConfig entity = menuConfigService.getById(id);
        menuConfigService.removeById(id);
        if (entity != null) {
            QueryWrapper<SysMenu> wrapper = new QueryWrapper<>();
            // Uses the same normalized path as upsertSysMenu, so the menu created on save is the
            // one found here.
            wrapper.eq("path", normalizeChildPath(entity.getPath()));
            SysMenu menu = sysMenuService.getOne(wrapper);
            if (menu != null) {
                QueryWrapper<SysRoleMenu> rmWrapper = new QueryWrapper<>();
                rmWrapper.eq("menu_id", menu.getId());
                // Role links go first, then the menu itself, so no link is left pointing at a
                // deleted menu id.
                sysRoleMenuService.remove(rmWrapper);
                sysMenuService.removeById(menu.getId());
            }
        }
        return success();
    }

    @RequestMapping("runtime")
    @ResponseBody
    public ApiResult runtimeMenu() {
        LoginUser currentUser = getCurrentUser();
        List<Map<String, Object>> root = new ArrayList<>();
        // These two roots are always present, whether or not anyone is logged in.
        root.add(rootNode("0_0", "客户端首页", "/"));
        root.add(rootNode("0", "工作台", "/hello"));

        QueryWrapper<SysMenu> menuWrapper = new QueryWrapper<>();
        menuWrapper.eq("enabled", 1)
                .orderByAsc("sort_no")
                .orderByAsc("id");
        List<SysMenu> allMenus = sysMenuService.list(menuWrapper);
        List<SysRoleMenu> roleMenus = sysRoleMenuService.list();
        List<SysRole> roles = sysRoleService.list();
        // Maps role id to role code; if ids repeat, the first role wins and insertion order is
        // kept.
        Map<String, String> roleMap = roles.stream()
                .collect(Collectors.toMap(
                        SysRole::getId,
                        SysRole::getCode,
                        (a, b) -> a,
                        LinkedHashMap::new));

        List<Map<String, Object>> children = new ArrayList<>();
        for (SysMenu menu : allMenus) {
            if (!"menu".equalsIgnoreCase(menu.getMenuType())) {
                continue;
            }
            String childPath = normalizeChildPath(menu.getPath());
            if (!ALLOWED_RUNTIME_PATHS.contains(childPath)) {
                continue;
            }
            // Collects the distinct, non-blank role codes linked to this menu; links whose role id
            // has no code are dropped.
            List<String> codes = roleMenus.stream()
                    .filter(item -> menu.getId().equals(item.getMenuId()))
                    .map(item -> roleMap.get(item.getRoleId()))
                    .filter(StringUtils::hasText)
                    .distinct()
                    .collect(Collectors.toList());
            // A menu with no role links is shown to everyone, and an anonymous caller sees every
            // whitelisted menu. Otherwise the caller's role must match exactly; for example, codes
            // [admin, merchant] hide the menu from role "user".
            if (currentUser != null && !codes.isEmpty() && !codes.contains(currentUser.getRole())) {
                continue;
            }
            // Parent "1" matches the id of the "业务管理" node that holds these children.
            children.add(childNode(menu.getId(), "1", menu.getName(), childPath, codes));
        }

        Map<String, Object> parent = new LinkedHashMap<>();
        parent.put("name", "业务管理");
        parent.put("id", "1");
        parent.put("path", "/hello/beldera");
        parent.put("children", children);
        root.add(parent);
        return successData(root);
    }

    /**
     * Finds the SysMenu by normalized path; a new one gets id "sys_menu_cfg_" plus the config id,
     * while one found by path keeps its existing id.
     */
    private void upsertSysMenu(MenuConfig config) {
        String childPath = normalizeChildPath(config.getPath());
        QueryWrapper<SysMenu> wrapper = new QueryWrapper<>();
        wrapper.eq("path", childPath);
        SysMenu menu = sysMenuService.getOne(wrapper);
        if (menu == null) {
            menu = new SysMenu();
            menu.setId("sys_menu_cfg_" + config.getId());
        }
        menu.setParentId("sys_menu_root");
        menu.setName(config.getName());
        menu.setPath(childPath);
        menu.setComponent(null);
        menu.setMenuType("menu");
        // perms holds the owning config's id, linking the menu back to its MenuConfig.
        menu.setPerms(config.getId());
        menu.setVisible(1);
        menu.setEnabled(1);
        // Configs without a sort number sort at 100.
        menu.setSortNo(config.getSortNum() == null ? 100 : config.getSortNum());

        // Whether to insert or update is decided by id, since a menu found by path already exists
        // while a newly built one does not.
        if (sysMenuService.getById(menu.getId()) == null) {
            sysMenuService.save(menu);
        } else {
            sysMenuService.updateById(menu);
        }

        QueryWrapper<SysRoleMenu> removeWrapper = new QueryWrapper<>();
        removeWrapper.eq("menu_id", menu.getId());
        // All existing role links are cleared and rebuilt from roleCodes, so removing a code in
        // the config revokes that role's access.
        sysRoleMenuService.remove(removeWrapper);

        List<String> roleCodes = parseRoles(config.getRoleCodes());
        int index = 1;
        for (String code : roleCodes) {
            QueryWrapper<SysRole> roleWrapper = new QueryWrapper<>();
            roleWrapper.eq("code", code);
            SysRole role = sysRoleService.getOne(roleWrapper);
            if (role == null) {
                continue;
            }
            SysRoleMenu roleMenu = new SysRoleMenu();
            // The index advances only for roles that exist, so link ids stay consecutive: with
            // "admin,merchant" and no admin role, merchant's link ends in "_1".
            roleMenu.setId(menu.getId() + "_" + (index++));
            roleMenu.setRoleId(role.getId());
            roleMenu.setMenuId(menu.getId());
            sysRoleMenuService.save(roleMenu);
        }
    }

    /**
     * Splits on commas, trims each part and drops blanks; " admin, ,user " gives [admin, user],
     * and a null or blank string gives an empty list.
     */
    private List<String> parseRoles(String roleCodes) {
        if (!StringUtils.hasText(roleCodes)) {
            return new ArrayList<>();
        }
        return Arrays.stream(roleCodes.split(","))
                .map(String::trim)
                .filter(StringUtils::hasText)
                .collect(Collectors.toList());
    }

    private Map<String, Object> rootNode(String id, String name, String path) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", id);
        node.put("name", name);
        node.put("path", path);
        return node;
    }

    private Map<String, Object> childNode(String id, String parent, String name, String path, List<String> roles) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", id);
        node.put("parent", parent);
        node.put("name", name);
        node.put("path", path);
        node.put("roles", roles);
        return node;
    }

    /**
     * Turns a stored path into the child form used for matching: a leading slash is added and the
     * "/hello/beldera" prefix is removed. For example, "hello/beldera/minsu" becomes "/minsu",
     * "/hello/beldera" becomes "/", and a blank path becomes "/".
     */
    private String normalizeChildPath(String path) {
        if (!StringUtils.hasText(path)) {
            return "/";
        }
        String normalized = path.startsWith("/") ? path : "/" + path;
        if (normalized.startsWith("/hello/beldera")) {
            normalized = normalized.substring("/hello/beldera".length());
            if (!normalized.startsWith("/")) {
                normalized = "/" + normalized;
            }
        }
        return normalized;
    }
}
