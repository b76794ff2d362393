/* Viewer of a LeanFT run results page: renders resultDynData (the JSON of runresults.xml) and, when present,
   monitorData (the device vitals) into the page that ReportBuilder writes. */
(function () {
    'use strict';

    var SVG_NS = 'http://www.w3.org/2000/svg';
    var ENVIRONMENT = [['OSInfo', 'Operating system'], ['HostName', 'Host name'], ['NumberOfCores', 'Number of cores'],
        ['CpuInfo', 'CPU'], ['TotalMemory', 'Total memory'], ['Locale', 'Locale'], ['Timezone', 'Time zone'], ['User', 'User']];
    var TESTED_APPLICATION = [['Name', 'Name'], ['Version', 'Version'], ['Path', 'Path'], ['RuntimeEngineInfo', 'Runtime engine']];

    // A value comes as text, or as an object holding its text in "#cdata-section" or "#text"
    function text(value) {
        if (value === undefined || value === null) return '';
        if (typeof value === 'object') {
            if (value['#cdata-section'] !== undefined) return String(value['#cdata-section']);
            if (value['#text'] !== undefined) return String(value['#text']);
            return '';
        }
        return String(value);
    }

    // An element that occurs once comes as an object, one that repeats as a list
    function list(value) {
        if (value === undefined || value === null || value === '') return [];
        return value instanceof Array ? value : [value];
    }

    function el(parent, tag, className, content, isHtml) {
        var element = document.createElement(tag);
        if (className) element.className = className;
        if (content) {
            if (isHtml) element.innerHTML = content;
            else element.textContent = content;
        }
        if (parent) parent.appendChild(element);
        return element;
    }

    function section(parent, title) {
        var box = el(parent, 'div', 'section');
        el(box, 'h2', null, title);
        return box;
    }

    // A table of [name, value] rows, those with a value, in the box that makeBox makes when there are some
    function infoTable(parent, title, rows, makeBox) {
        rows = rows.filter(function (row) { return row[1] !== ''; });
        if (!rows.length) return;
        var table = el((makeBox || section)(parent, title), 'table', 'info');
        rows.forEach(function (row) {
            var tr = el(table, 'tr');
            el(tr, 'th', null, row[0]);
            el(tr, 'td', null, row[1]);
        });
    }

    function detailBox(parent, label) {
        var box = el(parent, 'div', 'detail');
        el(box, 'div', 'label', label);
        return el(box, 'div', 'value');
    }

    function objectPath(testObject) {
        return list(testObject && testObject.Path && testObject.Path.Object).map(function (object) {
            return text(object.Type) + ' "' + text(object.Name) + '"';
        }).join(' \u203A ');
    }

    function fieldRows(data, fields) {
        return fields.map(function (field) { return [field[1], text((data || {})[field[0]])]; });
    }

    function labelled(parent, label, content, isHtml, className) {
        if (!/\S/.test(content)) return null;
        var box = el(parent, 'div', 'detail ' + (className || ''));
        el(box, 'div', 'label', label);
        return el(box, 'div', 'value', content, isHtml);
    }

    // Images are referred to relative to the page
    function image(parent, label, path) {
        path = text(path).replace(/\\/g, '/');
        if (!path) return;
        var box = el(parent, 'div', 'detail image');
        el(box, 'div', 'label', label);
        var link = el(box, 'a');
        link.href = path;
        link.target = '_blank';
        el(link, 'img').src = path;
    }

    function renderDetails(body, data, any) {
        labelled(body, 'Description', text(data.Description), true, 'description');
        labelled(body, 'Error', text(data.ErrorText), any.IsHtmlErrorText !== 'false', 'error');

        labelled(body, 'Test object', objectPath(any.TestObject), false, 'path');
        infoTable(body, 'Properties', list(any.TestObject && any.TestObject.Properties && any.TestObject.Properties.Property)
            .map(function (property) { return [text(property.Name), text(property.Value)]; }), detailBox);
        var model = any.ApplicationModel || {};
        infoTable(body, 'Application model', [['Logical name', text(model.LogicalName)], ['Class name', text(model.ClassName)],
            ['Object path', objectPath(model.TestObject)]], detailBox);

        if (any.Verification) {
            labelled(body, 'Verification', text(any.Verification.Operation), false);
            labelled(body, 'Verification data', text(any.Verification.Data), true, 'table');
        }

        image(body, 'Image', data.Snapshot ? data.Snapshot.reference : any.StepCustomImagePath);

        list(any.Checkpoint).forEach(function (checkpoint) {
            image(body, 'Expected image', checkpoint.bmpChkPointFileExpected);
            image(body, 'Actual image', checkpoint.bmpChkPointFileActual);
            image(body, 'Difference', checkpoint.bmpChkPointFileDifferent);
        });

        list(any.DataSection).forEach(function (dataSection) {
            var box = el(body, 'div', 'detail data-section');
            el(box, 'div', 'label', text(dataSection.Caption), dataSection.Caption && dataSection.Caption['@ishtml'] === 'true');
            el(box, 'div', 'value', text(dataSection.SubCaption), true);
            list(dataSection.DataPair).forEach(function (pair) {
                var label = pair.Label || {};
                el(box, 'div', 'value', text(label), label['@ishtml'] !== 'false');
                if (pair.ExtLink) {
                    var link = el(el(box, 'div', 'value'), 'a', null, text(pair.ExtLink));
                    link.href = text(pair.ExtLink['@href']).replace(/\\/g, '/');
                    link.target = '_blank';
                }
            });
        });
    }

    // A node of the report: its header line, its details and its child nodes; a click on the header folds it
    function renderNode(parent, node) {
        var data = node.Data || {};
        var any = (data.Extension && data.Extension.Any) || {};
        var result = text(data.Result);
        var box = el(parent, 'div', 'node');
        var head = el(box, 'div', 'head');
        var toggle = el(head, 'span', 'toggle');
        // a name may hold markup, as the cucumber plug-in's do; an operation's title (caption) stands in its place
        var ui = any.CustomUIElements || {};
        el(head, 'span', 'name', text(ui.FlowTreeNodeCaption) || text(data.Name), true).title = text(ui.FlowTreeNodeTooltip);
        el(head, 'span', 'type', node['@type']);
        el(head, 'span', 'result ' + result, result);
        el(head, 'span', 'time', text(data.StartTime));
        el(head, 'span', 'duration', text(data.Duration));

        var body = el(box, 'div', 'body');
        renderDetails(body, data, any);
        var children = el(box, 'div', 'children');
        list(node.ReportNode).forEach(function (child) { renderNode(children, child); });

        if (body.firstChild || children.firstChild) {
            toggle.textContent = '\u25BE';
            head.className += ' foldable';
            head.onclick = function () {
                var folded = body.style.display === 'none';
                body.style.display = children.style.display = folded ? '' : 'none';
                toggle.textContent = folded ? '\u25BE' : '\u25B8';
            };
        }
    }

    function svg(parent, tag, attributes, content) {
        var element = document.createElementNS(SVG_NS, tag);
        for (var name in attributes) element.setAttribute(name, attributes[name]);
        if (content !== undefined) element.textContent = content;
        parent.appendChild(element);
        return element;
    }

    // The device vitals: each run result's values as a line in its colour, against seconds since the replay start
    function renderMonitor(root, monitor) {
        var box = document.getElementById('system_monitor') || el(null, 'div');
        root.appendChild(box);
        box.className += ' section';
        box.style.display = 'block';
        el(box, 'h2', null, 'System Monitor' + (monitor.application ? ': ' + monitor.application : ''));

        var series = list(monitor.runResults), maxX = 1, maxY = 1;
        series.forEach(function (s) {
            list(s.values).forEach(function (p) { maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y); });
        });
        var width = 800, height = 320, left = 50, right = 20, top = 10, bottom = 40;
        var x = function (v) { return left + v / maxX * (width - left - right); };
        var y = function (v) { return height - bottom - v / maxY * (height - top - bottom); };

        var chart = svg(box, 'svg', { width: width, height: height, 'class': 'chart' });
        svg(chart, 'path', { d: 'M' + left + ' ' + top + 'V' + y(0) + 'H' + x(maxX), 'class': 'axis' });
        for (var i = 0; i <= 5; i++) {
            var vx = Math.round(maxX * i / 5 * 10) / 10, vy = Math.round(maxY * i / 5 * 100) / 100;
            svg(chart, 'text', { x: x(vx), y: height - bottom + 16, 'text-anchor': 'middle' }, vx);
            svg(chart, 'text', { x: left - 6, y: y(vy) + 4, 'text-anchor': 'end' }, vy);
            svg(chart, 'path', { d: 'M' + left + ' ' + y(vy) + 'H' + x(maxX), 'class': 'grid' });
        }
        svg(chart, 'text', { x: x(maxX / 2), y: height - 6, 'text-anchor': 'middle' },
            'Seconds since ' + text(monitor.startReplayTime) + ' GMT');

        var legend = el(box, 'ul', 'legend');
        series.forEach(function (s) {
            var points = list(s.values).map(function (p) { return x(p.x) + ',' + y(p.y); }).join(' ');
            svg(chart, 'polyline', { points: points, stroke: s.color, 'class': 'line' });
            var item = el(legend, 'li');
            el(item, 'span', 'swatch').style.backgroundColor = s.color;
            item.appendChild(document.createTextNode(s.key));
        });
    }

    function render() {
        var results = (typeof resultDynData !== 'undefined' && resultDynData.Results) || {};
        var run = results.ReportNode || {};
        var data = run.Data || {};
        var general = results.GeneralInfo || {};
        var root = el(null, 'div', 'report');
        document.body.insertBefore(root, document.body.firstChild);

        var header = el(root, 'div', 'header');
        el(header, 'h1', null, text(data.Name));
        el(header, 'span', 'result ' + text(data.Result), text(data.Result));
        el(header, 'div', 'description', text(data.Description), true);

        infoTable(root, 'General information', [['Run start time', text(general.RunStartTime)],
            ['Duration', text(data.Duration)], ['Time zone', text(general.Timezone)]].concat(
            list(general.CustomFields).map(function (field) { return [text(field.name), text(field.value)]; })));
        infoTable(root, 'Environment', fieldRows(data.Environment, ENVIRONMENT));
        infoTable(root, 'Tested application', fieldRows(data.TestedApplication, TESTED_APPLICATION));

        if (typeof monitorData !== 'undefined' && monitorData) renderMonitor(root, monitorData);

        var tree = section(root, 'Results');
        list(run.ReportNode).forEach(function (node) { renderNode(tree, node); });
    }

    document.addEventListener('DOMContentLoaded', render);
})();
