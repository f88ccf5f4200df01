// Stand-in for the config host's stream parser script
// (https://config-server.example/config00/public/data4android/parser.js, served by StandInServer.java).
// Plain ES5 without a DOM (it runs under Rhino as well as in a WebView).
// parseYoutubeJSParser({"html": watch page, "quality": "small"|"medium"|"hd720", "videoId": id})
// returns the stream URL of that quality, else of another quality the page offers, else "".

function parseYoutubeJSParser(input) {
    var html = input && input.html ? String(input.html) : "";
    var streams = {};
    var tags = html.match(/<source\b[^>]*>/g) || [];
    for (var i = 0; i < tags.length; i++) {
        var quality = /\bdata-quality="([^"]*)"/.exec(tags[i]);
        var src = /\bsrc="([^"]*)"/.exec(tags[i]);
        if (quality && src) {
            streams[quality[1]] = src[1].replace(/&quot;/g, '"').replace(/&#39;/g, "'")
                .replace(/&lt;/g, "<").replace(/&gt;/g, ">").replace(/&amp;/g, "&");
        }
    }
    var order = [input.quality, "medium", "small", "hd720"];
    for (var j = 0; j < order.length; j++) {
        if (order[j] && streams.hasOwnProperty(order[j])) {
            return streams[order[j]];
        }
    }
    return "";
}
