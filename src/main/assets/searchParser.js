// Reads the video site's pages (search results, playlist search, trending, online playlist) into
// the JSON strings that SearchResultParser and PlaylistParser read. Plain ES5 without a DOM: each
// item of a page is one element whose data-* attributes hold its fields. Every function is called
// as f({"html": page}) and returns JSON.stringify of its result.

function sp_unescape(s) {
    return s.replace(/&quot;/g, '"').replace(/&#39;/g, "'").replace(/&lt;/g, "<")
        .replace(/&gt;/g, ">").replace(/&amp;/g, "&");
}

// The attributes of one start tag, as an object of unescaped strings.
function sp_attrs(tag) {
    var attrs = {};
    var re = /([A-Za-z0-9_-]+)="([^"]*)"/g;
    var m;
    while ((m = re.exec(tag)) !== null) {
        attrs[m[1]] = sp_unescape(m[2]);
    }
    return attrs;
}

// The attributes of every start tag of the page, in page order.
function sp_tags(html) {
    var tags = html.match(/<[A-Za-z]+\s[^>]*>/g) || [];
    var list = [];
    for (var i = 0; i < tags.length; i++) {
        list.push(sp_attrs(tags[i]));
    }
    return list;
}

// The attributes of every element whose class is cls.
function sp_items(html, cls) {
    var tags = sp_tags(html);
    var items = [];
    for (var i = 0; i < tags.length; i++) {
        if (tags[i]["class"] === cls) {
            items.push(tags[i]);
        }
    }
    return items;
}

// The attributes of the element with that id, or null.
function sp_by_id(html, id) {
    var tags = sp_tags(html);
    for (var i = 0; i < tags.length; i++) {
        if (tags[i].id === id) {
            return tags[i];
        }
    }
    return null;
}

// Adds next_page_url when the page links to a next page.
function sp_with_next(html, result) {
    var link = sp_by_id(html, "next-page");
    if (link && link.href) {
        result.next_page_url = link.href;
    }
    return result;
}

function sp_tracks(html) {
    var items = sp_items(html, "yt-track");
    var results = [];
    for (var i = 0; i < items.length; i++) {
        results.push({
            id: items[i]["data-id"],
            title: items[i]["data-title"],
            user: items[i]["data-user"],
            duration: parseInt(items[i]["data-duration"], 10) || 0,
            image: items[i]["data-image"]
        });
    }
    return results;
}

// Track search: {"results": [{id, title, user, duration (s), image}], "next_page_url"}
function se_par(input) {
    var html = String(input.html);
    return JSON.stringify(sp_with_next(html, {results: sp_tracks(html)}));
}

// Playlist search: {"results": [{id, title, user, imagedefault, videoCount}], "next_page_url"}
function se_par_pl(input) {
    var html = String(input.html);
    var items = sp_items(html, "yt-playlist");
    var results = [];
    for (var i = 0; i < items.length; i++) {
        results.push({
            id: items[i]["data-id"],
            title: items[i]["data-title"],
            user: items[i]["data-user"],
            imagedefault: items[i]["data-image"],
            videoCount: parseInt(items[i]["data-video-count"], 10) || 0
        });
    }
    return JSON.stringify(sp_with_next(html, {results: results}));
}

// Trending page: the same shape as se_par.
function se_par_trending(input) {
    return se_par(input);
}

// Online playlist page: {"title", "results": [tracks as in se_par], "next_page_url"}
function se_par_playlist(input) {
    var html = String(input.html);
    var header = sp_by_id(html, "playlist-header");
    var title = header && header["data-title"] ? header["data-title"] : "";
    return JSON.stringify(sp_with_next(html, {title: title, results: sp_tracks(html)}));
}
